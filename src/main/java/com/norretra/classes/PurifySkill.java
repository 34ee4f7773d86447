/*
 * Cleric skill that clears tracked status effects from one player: the target that
 * ClericHeals.findTargetAlly returns within the configured range, or the caster when it returns
 * none. It then shows particles and sound at the target and messages the caster and, if different,
 * the target.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Habilidad de purificación activa del Cleric.
 * Limpia los efectos de estado del aliado o de sí mismo,
 * acompañado de partículas celestiales (Totem of Undying + Happy Villager).
 */
public class PurifySkill implements Skill {

    @Override
    public String getId() {
        return "purify";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.purify.cooldown", 14);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.CLERIC;
    }

    public double getRange() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.purify.range", 10.0);
    }

    @Override
    public boolean execute(Player player) {
        // A null result falls back to the caster, so the skill never lacks a target.
        Player target = ClericHeals.findTargetAlly(player, getRange());
        if (target == null) {
            target = player;
        }

        boolean isSelf = player.equals(target);
        // The boolean only changes the debug text. Particles, sound and messages play whether or
        // not anything was cleared.
        boolean cleansed = WarriorClasses.getInstance().getStatusEffectManager().clearAllEffects(target.getUniqueId());

        // Raised one block so the effects centre on the body rather than the feet.
        Location loc = target.getLocation().add(0, 1.0, 0);
        target.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc, 30, 0.5, 0.8, 0.5, 0.2);
        target.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, loc, 15, 0.4, 0.5, 0.4, 0.05);
        target.getWorld().playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 0.9f, 1.8f);

        if (!isSelf) {
            player.sendMessage("§a[WarriorClasses] §7Has purificado las heridas y efectos negativos de §e" + target.getName() + "§7.");
            target.sendMessage("§a[WarriorClasses] §7El Clérigo §e" + player.getName() + " §7ha purificado tus heridas y maldiciones.");
        } else {
            player.sendMessage("§a[WarriorClasses] §7Te has purificado de heridas y maldiciones.");
        }

        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            player.sendMessage("§8[§eDEBUG§8] §a¡PURIFICAR! §7Objetivo: " + (isSelf ? "uno mismo" : target.getName()) + " §7(Efectos limpiados: " + (cleansed ? "Sí" : "Ninguno activo") + ")");
        }

        // Always true, even when there was nothing to clear.
        return true;
    }
}
