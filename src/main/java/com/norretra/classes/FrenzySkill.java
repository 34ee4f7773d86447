/*
 * Tracks a timed frenzy state for barbarians. execute stores an expiry timestamp per player and
 * isActive checks it against the clock. The bonus and penalty getters only expose config
 * percentages for other code to apply.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FrenzySkill implements Skill {

    private final Map<UUID, Long> activeUntil = new HashMap<>();

    @Override public String getId() { return "frenzy"; }

    @Override public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.frenzy.cooldown", 20);
    }

    @Override public WarriorClass getRequiredClass() { return WarriorClass.BARBARIAN; }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.frenzy.duration", 8);
    }

    public int getDamageBonusPercent() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.frenzy.damage-bonus", 30);
    }

    public int getResistancePenaltyPercent() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.frenzy.resistance-penalty", 10);
    }

    public boolean isActive(UUID playerId) {
        Long until = activeUntil.get(playerId);
        // Expiry is decided by the clock, so an entry whose cleanup task has not run yet already
        // reads as inactive. A missing entry also reads false.
        return until != null && until > System.currentTimeMillis();
    }

    @Override
    public boolean execute(Player player) {
        UUID playerId = player.getUniqueId();
        // With the default 8 seconds, the state lasts 8000 ms and the cleanup task runs 160 ticks
        // later.
        long durationMillis = getDurationSeconds() * 1000L;

        long until = System.currentTimeMillis() + durationMillis;
        activeUntil.put(playerId, until);
        
        // Tarea para quitarlo del mapa cuando expire (mantiene el mapa limpio); a recast's later expiry stays
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> activeUntil.remove(playerId, until), getDurationSeconds() * 20L);

        return true;
    }
}
