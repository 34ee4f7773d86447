/*
 * Tests bleeding and healing across four classes at once, with config values fixed so every health
 * change is an exact number.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatusEffectsTest extends ServerTest {

    private double hp(String id) {
        return entity(id).getHealth();
    }

    @Test
    void bleedHurtsByStacksCappedAtTenOnTheOneSecondPassDeepWoundHalvesBandageAndClericHealsBothExpire() {
        config("status-effects.bleeding.damage-per-stack", 1.0);
        config("skills.assassin.bleed-cut.stacks", 6);
        config("skills.assassin.bleed-cut.duration", 1);
        config("skills.assassin.bleed-cut.cooldown", 0);
        config("skills.sorcerer.debilitating-curse.duration", 1);
        config("skills.sorcerer.debilitating-curse.damage", 0.0);
        config("skills.barbarian.bandage.cooldown", 0);
        joinAs("Se1", "assassin");
        joinAs("Se2", "barbarian");
        joinAs("Se3", "sorcerer");
        joinAs("Se4", "cleric");
        run("Se1 /fl bleed-cut", "Se2 /fl bandage", "Se3 /fl debilitating-curse", "Se4 /fl prayer",
                "tp Se1 5 64 5", "tp Se3 0 64 3", "tp Se4 3 64 0", "look Se3 Se2", "look Se4 Se2",
                "spawn ZOMBIE z1 -5 64 -5", "set Se2 health 10", "Se3 /skill debilitating-curse");
        // Se2 carries the sorcerer's curse, so bandage adds 2.5 and prayer 3. Once the curse has
        // expired, bandage adds the full 5 (10 to 15).
        run("Se2 /skill bandage");
        assertEquals(12.5, hp("Se2"));
        run("Se4 /skill prayer");
        assertEquals(15.5, hp("Se2"));

        // Two cuts of six stacks each are capped at ten, so at 1 damage per stack the next
        // one-second pass takes exactly 10.
        run("tick 15", "Se1 /skill bleed-cut", "attack Se1 z1 1", "Se1 /skill bleed-cut", "attack Se1 z1 1");
        double before = hp("z1");
        run("tick 4");
        assertEquals(before, hp("z1"));
        run("tick");
        assertEquals(before - 10, hp("z1"), 1e-9);
        // Twenty more ticks pass the one-second duration with no further damage.
        run("tick 20");
        assertEquals(before - 10, hp("z1"), 1e-9);

        run("set Se2 health 10", "Se2 /skill bandage");
        assertEquals(15, hp("Se2"));
    }
}
