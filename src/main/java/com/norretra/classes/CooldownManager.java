/*
 * Tracks per-player skill cooldowns as absolute ready-at timestamps in milliseconds, keyed by
 * player UUID and then by skill id. setCooldown stores the current time plus the duration.
 * getRemainingSeconds and isOnCooldown compare that timestamp with the current clock.
 * reduceCooldown moves the timestamp earlier, or drops it once it is no longer in the future.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    /**
     * Inner maps are created lazily per player, and a missing player or skill entry means no
     * cooldown.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public boolean isOnCooldown(UUID playerId, String skillId) {
        return getRemainingSeconds(playerId, skillId) > 0L;
    }

    public long getRemainingSeconds(UUID playerId, String skillId) {
        Map<String, Long> playerCooldowns = cooldowns.get(playerId);
        if (playerCooldowns == null) {
            return 0L;
        }
        Long readyAt = playerCooldowns.get(skillId);
        if (readyAt == null) {
            return 0L;
        }
        long remainingMillis = readyAt - System.currentTimeMillis();
        if (remainingMillis <= 0L) {
            return 0L;
        }
        // Rounds up so a partial second still counts: 1500 ms left gives 2 seconds, 2000 ms gives 2,
        // and 1 ms left gives 1, never 0 while active.
        return (remainingMillis + 999L) / 1000L;
    }

    public void setCooldown(UUID playerId, String skillId, int cooldownSeconds) {
        cooldowns.computeIfAbsent(playerId, id -> new HashMap<>());
        // Multiplying by 1000L widens to long before the product, so large second counts cannot
        // overflow int; 15 seconds stores now + 15000.
        long readyAt = System.currentTimeMillis() + (cooldownSeconds * 1000L);
        cooldowns.get(playerId).put(skillId, readyAt);
    }

    public void reduceCooldown(UUID playerId, String skillId, int seconds) {
        Map<String, Long> playerCooldowns = cooldowns.get(playerId);
        if (playerCooldowns == null) {
            return;
        }
        Long readyAt = playerCooldowns.get(skillId);
        if (readyAt == null) {
            return;
        }
        long newReadyAt = readyAt - (seconds * 1000L);
        // A reduction that reaches or passes the current time removes the entry, so 3 s left minus
        // 5 s ends the cooldown outright.
        if (newReadyAt <= System.currentTimeMillis()) {
            playerCooldowns.remove(skillId);
        } else {
            playerCooldowns.put(skillId, newReadyAt);
        }
    }
}
