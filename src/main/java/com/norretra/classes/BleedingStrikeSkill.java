/*
 * Barbarian version of the same arming pattern, with an axe requirement. execute checks the
 * main-hand item with CrushingBlowSkill.isAxe and marks the player empowered for 200 ticks only if
 * the check passes. Bleed stacks and duration come from config and default to 3 stacks for 5
 * seconds.
 */
package com.norretra.classes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class BleedingStrikeSkill implements Skill {
    /**
     * Holds armed players by UUID, shared across all players using this instance, with one entry
     * per player however often they arm.
     */
    private final Set<UUID> empowered = new HashSet<>();

    @Override
    public String getId() {
        return "bleeding-strike";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.bleeding-strike.cooldown", 15);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BARBARIAN;
    }

    public int getBleedStacks() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.bleeding-strike.stacks", 3);
    }

    public int getBleedDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.bleeding-strike.duration", 5);
    }

    public boolean isEmpowered(UUID playerId) {
        return empowered.contains(playerId);
    }

    public void consumeEmpowered(UUID playerId) {
        empowered.remove(playerId);
    }

    @Override
    public boolean execute(Player player) {
        PlayerInventory inventory = player.getInventory();
        // Only the main hand is checked. Without an axe there the method sends a message and
        // returns false, leaving the set untouched.
        if (!CrushingBlowSkill.isAxe(inventory.getItemInMainHand().getType())) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.axe-required");
            return false;
        }
        UUID playerId = player.getUniqueId();
        empowered.add(playerId);
        // The timed removal after 10 seconds clears the entry whether or not it was consumed
        // first.
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> empowered.remove(playerId), 200L);
        return true;
    }
}
