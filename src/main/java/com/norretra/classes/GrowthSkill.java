/*
 * Gives Regeneration to a nearby ally, or to the cleric when findTargetAlly returns null.
 * Duration, amplifier and search range are read from the config on each call. Both players are
 * told when the recipient is someone else, and the cast always returns true.
 */
package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class GrowthSkill implements Skill {

    @Override public String getId() { return "growth"; }

    @Override public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.growth.cooldown", 18);
    }

    @Override public WarriorClass getRequiredClass() { return WarriorClass.CLERIC; }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.growth.duration", 6);
    }

    public int getAmplifier() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.growth.amplifier", 1);
    }

    public double getRange() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.growth.range", 10.0);
    }

    @Override
    public boolean execute(Player player) {
        // Busca un aliado cercano para aplicar el crecimiento.
        // Si no hay aliados cerca, el clérigo se aplica el crecimiento a sí mismo.
        Player target = ClericHeals.findTargetAlly(player, getRange());
        // Because of this fallback, a cast never fails for lack of an ally.
        Player recipient = (target != null) ? target : player;

        // Seconds become ticks at 20 per second, so the default 6 gives 120 ticks.
        int durationTicks = getDurationSeconds() * 20;

        // Aplica regeneración al aliado o al clérigo
        recipient.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, durationTicks, getAmplifier()));

        boolean isSelf = player.equals(recipient);

        // Self-casts send no chat message, and only the debug line reports them.
        if (!isSelf) {
            player.sendMessage("§a[WarriorClasses] §7Has aplicado §eCrecimiento §7sobre §e" + recipient.getName() + "§7.");
            recipient.sendMessage("§a[WarriorClasses] §7El Clérigo §e" + player.getName() + " §7te ha bendecido con §eCrecimiento§7.");
        }

        boolean debug = WarriorClasses.getInstance().getConfig().getBoolean("debug", false);
        if (debug) {
            // Potion amplifiers start at zero, so the default amplifier 1 is shown as Regeneration
            // level 2.
            player.sendMessage("§8[§eDEBUG§8] §a¡CRECIMIENTO ACTIVADO! §7Destino: " + (isSelf ? "uno mismo" : recipient.getName()) + " | Regeneración nivel " + (getAmplifier() + 1) + " por " + getDurationSeconds() + "s");
        }

        return true;
    }
}
