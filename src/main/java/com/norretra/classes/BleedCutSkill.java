/*
 * Assassin skill that only arms the player. execute puts the UUID into the empowered set, and the
 * entry is dropped after 200 ticks, or 10 seconds. The class applies no bleed itself. It exposes
 * isEmpowered, consumeEmpowered and config-driven stacks and duration, which default to 2 stacks
 * for 6 seconds.
 */
package com.norretra.classes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BleedCutSkill implements Skill {
    private final Set<UUID> empowered = new HashSet<>();

    @Override
    public String getId() {
        return "bleed-cut";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.bleed-cut.cooldown", 12);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.ASSASSIN;
    }

    public int getBleedStacks() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.bleed-cut.stacks", 2);
    }

    public int getBleedDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.bleed-cut.duration", 6);
    }

    public boolean isEmpowered(UUID playerId) {
        return empowered.contains(playerId);
    }

    public void consumeEmpowered(UUID playerId) {
        empowered.remove(playerId);
    }

    @Override
    public boolean execute(Player player) {
        UUID playerId = player.getUniqueId();
        empowered.add(playerId);
        // The timed removal runs whether or not the entry was consumed first, and removing an
        // absent UUID does nothing.
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> empowered.remove(playerId), 200L);
        return true;
    }
}
