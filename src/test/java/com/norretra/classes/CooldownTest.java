/*
 * Checks cooldown bookkeeping and the expertise-shortened cooldown formula by calling the plugin's
 * objects directly, with a console tick advance to show how remaining seconds round while a
 * cooldown runs.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CooldownTest extends ServerTest {

    @Test
    void remainingSecondsRoundUpNeverZeroWhileActiveAndReductionToNowRemovesTheEntry() {
        CooldownManager cooldowns = plugin.getCooldownManager();
        UUID id = UUID.randomUUID();
        // An id with no entry reports 0 seconds.
        assertEquals(0, cooldowns.getRemainingSeconds(id, "bash"));
        // Two hundred back-to-back sets each read 2, so the remaining time rounds up rather than
        // dropping to 1 as time passes.
        for (int i = 0; i < 200; i++) {
            cooldowns.setCooldown(id, "bash", 2);
            assertEquals(2, cooldowns.getRemainingSeconds(id, "bash"));
        }
        // Eleven ticks later it still reads 2.
        run("tick 11");
        assertEquals(2, cooldowns.getRemainingSeconds(id, "bash"));
        cooldowns.reduceCooldown(id, "bash", 1);
        assertEquals(1, cooldowns.getRemainingSeconds(id, "bash"));
        assertTrue(cooldowns.isOnCooldown(id, "bash"));
        // Reducing by the last second ends the cooldown, and a negative reduction on a missing
        // entry does not bring it back.
        cooldowns.reduceCooldown(id, "bash", 1);
        assertFalse(cooldowns.isOnCooldown(id, "bash"));
        cooldowns.reduceCooldown(id, "bash", -10);
        assertEquals(0, cooldowns.getRemainingSeconds(id, "bash"));
    }

    @Test
    void expertiseShortensTheCooldownDownToSixtyPercentNeverBelowOne() {
        PlayerClassProfile profile = new PlayerClassProfile(UUID.randomUUID());
        // With no expertise 20 stays 20. At 25 expertise a base of 0 still gives 1, the floor. At
        // 50, 20 becomes 16 and 7 becomes 6.
        assertEquals(20, WeaponMechanicsManager.calculateDynamicCooldown(profile, 20));
        profile.setWeaponExpertise(25);
        assertEquals(1, WeaponMechanicsManager.calculateDynamicCooldown(profile, 0));
        profile.setWeaponExpertise(50);
        assertEquals(16, WeaponMechanicsManager.calculateDynamicCooldown(profile, 20));
        assertEquals(6, WeaponMechanicsManager.calculateDynamicCooldown(profile, 7));
        profile.setWeaponExpertise(100);
        // At 100 expertise, 20 becomes 12, the 60% limit, and 2 becomes 1.
        assertEquals(12, WeaponMechanicsManager.calculateDynamicCooldown(profile, 20));
        assertEquals(1, WeaponMechanicsManager.calculateDynamicCooldown(profile, 2));
        // Expertise 400 set at tier 3 and then tier 1 still gives 12, so the result stops at 60%
        // of the base.
        profile.setTier(3);
        profile.setWeaponExpertise(400);
        profile.setTier(1);
        assertEquals(12, WeaponMechanicsManager.calculateDynamicCooldown(profile, 20));
    }
}
