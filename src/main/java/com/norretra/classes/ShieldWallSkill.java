/*
 * Implements a bastion skill that, when a shield is in either hand, stores an expiry time for the
 * caster, and isActive reports whether that time is still ahead of the clock. Duration and
 * reduction percent come from config with defaults 5 and 40; the percent is only exposed here.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class ShieldWallSkill implements Skill {
    /**
     * Caster UUID to expiry in epoch milliseconds.
     */
    private final Map<UUID, Long> activeUntil = new HashMap<>();

    @Override public String getId() { return "shield-wall"; }
    @Override public int getCooldownSeconds() { return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.shield-wall.cooldown", 15); }
    @Override public WarriorClass getRequiredClass() { return WarriorClass.BASTION; }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.shield-wall.duration", 5);
    }

    public int getDamageReductionPercent() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.shield-wall.damage-reduction", 40);
    }

    public boolean isActive(UUID playerId) {
        Long until = activeUntil.get(playerId);
        // No entry means inactive; an entry counts only while its expiry is still in the future.
        return until != null && until > System.currentTimeMillis();
    }

    @Override
    public boolean execute(Player player) {
        PlayerInventory inventory = player.getInventory();
        boolean hasShield = inventory.getItemInMainHand().getType() == Material.SHIELD || inventory.getItemInOffHand().getType() == Material.SHIELD;
        if (!hasShield) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.bash.no-shield");
            return false;
        }
        UUID playerId = player.getUniqueId();
        // With the default 5 seconds this is 5000 ms; the 1000L keeps the multiplication in long.
        long durationMillis = getDurationSeconds() * 1000L;
        activeUntil.put(playerId, System.currentTimeMillis() + durationMillis);
        
        // The cleanup delay reads the config again, so 5 seconds gives 100 ticks; isActive already
        // turns false at the timestamp, even before this runs.
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> activeUntil.remove(playerId), getDurationSeconds() * 20L);
        return true;
    }
}
