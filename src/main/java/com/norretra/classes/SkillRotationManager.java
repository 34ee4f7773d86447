/*
 * Tracks, for each player UUID, a selector position over that player's prepared skill list, which
 * is read fresh from their class profile on every call. Positions 0 to size-1 name a skill, and
 * position size stands for an empty slot after the last skill. getSelectedSkill reads the position
 * and repairs it, rotateNext advances it, and clearPlayer forgets it. Positions live only in this
 * in-memory map, so any player without an entry starts at the first skill.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Manages which prepared skill is currently selected in the player's skill selector.
 * Each player has a pointer to the currently selected skill.
 * The selector rotates through the preparedSkills list in order, followed by an empty slot.
 */
public class SkillRotationManager {

    // Maps player UUID -> index of their currently-selected skill in preparedSkills
    private final Map<UUID, Integer> selectedIndex = new HashMap<>();

    /**
     * Gets the currently selected skill ID for a player.
     * Returns null if there is no profile or no skills are prepared,
     * and an empty string if the empty slot is selected.
     */
    public String getSelectedSkill(UUID playerId) {
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(playerId);
        if (profile == null) return null;

        List<String> prepared = profile.getPreparedSkills();
        if (prepared == null || prepared.isEmpty()) return null;

        // A player with no stored position is treated as being on the first prepared skill.
        int index = selectedIndex.getOrDefault(playerId, 0);
        // Clamp index in case skills were removed
        if (index > prepared.size() || index < 0) {
            // An index equal to the size is left alone because it is the empty slot. Only values
            // past it are reset to 0 and written back, for example a stored 4 after the list
            // shrank to 2 skills.
            index = 0;
            selectedIndex.put(playerId, 0);
        }

        // If index == prepared.size(), it means we are in an "empty" state
        if (index == prepared.size()) {
            return ""; // Empty string represents the null state
        }

        return prepared.get(index);
    }

    /**
     * Alias for getSelectedSkill.
     */
    public String getActiveSkill(UUID playerId) {
        return getSelectedSkill(playerId);
    }

    /**
     * Advances the selector to the next prepared skill (wraps around through an empty slot).
     * Returns the newly selected skill ID, an empty string for the empty slot,
     * or null if there is no profile or none are prepared.
     */
    public String rotateNext(UUID playerId) {
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(playerId);
        if (profile == null) return null;

        List<String> prepared = profile.getPreparedSkills();
        if (prepared == null || prepared.isEmpty()) return null;

        int current = selectedIndex.getOrDefault(playerId, 0);
        // The modulus is size+1 so the cycle passes through the empty slot: with 2 skills it goes
        // 0 → 1 → 2 (empty) → 0. A stale stored index still lands in 0..size.
        int next = (current + 1) % (prepared.size() + 1);
        selectedIndex.put(playerId, next);

        // If index is prepared.size(), it means we hit the "empty" slot
        if (next == prepared.size()) {
            return ""; // Empty string represents the null state
        }

        return prepared.get(next);
    }

    /**
     * Rotates the player's selected skill.
     * @param player the player
     * @param preparedSkills the list of prepared skills (unused; the profile's list is read instead)
     * @return the newly selected skill ID
     */
    public String rotateSkill(Player player, List<String> preparedSkills) {
        if (player == null) return null;
        // Rotation is keyed only by the player's UUID, so a null player yields null and no state
        // changes.
        return rotateNext(player.getUniqueId());
    }

    // Remove cached state for a player
    public void clearPlayer(UUID playerId) {
        // After removal, the player's next lookup or rotation starts again from index 0.
        selectedIndex.remove(playerId);
    }
}
