package com.norretra.classes;

import org.bukkit.entity.Player;

/**
 * Sanador: canaliza oracion para sanar a un aliado dentro del rango.
 * Requiere clase CLERIC.
 */
public class PrayerSkill implements Skill {

    @Override
    public String getId() {
        return "prayer";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.prayer.cooldown", 6);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.CLERIC;
    }

    public double getHealAmount() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.prayer.heal-amount", 6.0);
    }

    public double getRange() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.prayer.range", 10.0);
    }

    @Override
    public boolean execute(Player player) {
        // Picks an ally within the configured range, 10 blocks by default, as the heal target.
        Player target = ClericHeals.findTargetAlly(player, getRange());
        // Si no hay aliado cercano, se cura a si mismo
        Player healTarget = (target != null) ? target : player;
        ClericHeals.applyHeal(player, healTarget, getHealAmount());
        return true;
    }
}
