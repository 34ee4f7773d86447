/*
 * Implements the Barbarian's crushing blow as a primed state rather than an immediate hit. execute
 * checks for an axe in the main hand and marks the player as empowered. Other code then reads
 * isEmpowered and clears the mark with consumeEmpowered. Cooldown, damage multiplier and slowness
 * duration are read from the plugin config on every call, with defaults of 15 s, 2.0 and 3 s.
 */
package com.norretra.classes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class CrushingBlowSkill implements Skill {

    /**
     * Holds the players with an unspent empowered strike, shared by execute, the delayed expiry
     * task and consumeEmpowered.
     */
    private final Set<UUID> empowered = new HashSet<>();

    @Override
    public String getId() {
        return "crushing-blow";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.crushing-blow.cooldown", 15);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BARBARIAN;
    }

    public double getDamageMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.crushing-blow.damage-multiplier", 2.0d);
    }

    public int getSlownessSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.crushing-blow.slowness-duration", 3);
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
        if (!isAxe(inventory.getItemInMainHand().getType())) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.axe-required");
            // Without an axe the player is not empowered and false is returned.
            return false;
        }

        UUID playerId = player.getUniqueId();
        empowered.add(playerId);
        // 200 ticks is ten seconds at the server's 20 ticks per second; after that the empowered
        // mark is removed whether or not it was used.
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> empowered.remove(playerId), 200L);
        return true;
    }

    public static boolean isAxe(Material material) {
        if (material == null) {
            return false;
        }
        return material == Material.WOODEN_AXE
            || material == Material.STONE_AXE
            || material == Material.IRON_AXE
            || material == Material.GOLDEN_AXE
            || material == Material.DIAMOND_AXE
            || material == Material.NETHERITE_AXE;
    }
}
