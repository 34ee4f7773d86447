/*
 * Drives combat through console lines against the running plugin and checks how much health each
 * hit removes. It covers defensive skills, class passives, level gaps, weapon expertise and the
 * swing damage cap. The helpers spawn a zombie whose max and current health match, and measure a
 * hit as the target's health before minus after, so every expected value is the damage actually
 * applied after all modifiers. Each test starts on a new server, and config overrides take effect
 * at once because the plugin reads config when it uses it.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTest {

    /**
     * Max health is set before health so the zombie ends with both equal to the given value; the
     * spawn point is fixed three blocks along z from the origin.
     */
    private void mob(String id, int health) {
        run("spawn ZOMBIE " + id + " 0 64 3", "set " + id + " max_health " + health, "set " + id + " health " + health);
    }

    /**
     * Measures the damage as the drop in the target's health across one attack line, so a target
     * low enough to die would report only what it had left; tests give targets ample health for
     * that reason.
     */
    private double hit(String from, String to, double amount) {
        double before = entity(to).getHealth();
        run("attack " + from + " " + to + " " + amount);
        return before - entity(to).getHealth();
    }

    @Test
    void shieldWallCutsDamageTaken() {
        joinAs("Dw1", "bastion");
        mob("z1", 20);
        run("hold Dw1 SHIELD", "Dw1 /skill shield-wall");
        // With a shield held and shield wall active, a 10-point hit becomes 6, a 40% cut.
        assertEquals(6.0, hit("z1", "Dw1", 10), 1e-9);
    }

    @Test
    void expertBlockNeedsShieldCutsDamageAndRefundsShieldWallCooldown() {
        // Chance 100 makes expert block certain, and duration 0 keeps shield wall itself from
        // cutting the next hit, so the only cut measured below is expert block's.
        config("skills.bastion.expert-block.chance", 100);
        config("skills.bastion.expert-block.cooldown-refund", 15);
        config("skills.bastion.shield-wall.duration", 0);
        joinAs("Dw2", "bastion");
        mob("z1", 20);
        // Without a shield in hand the 5-point hit lands in full, so expert block needs the
        // shield.
        assertEquals(5.0, hit("z1", "Dw2", 5), 1e-9);
        run("hold Dw2 SHIELD", "Dw2 /skill shield-wall");
        // With the shield, 5 becomes 3, the same 40% cut.
        assertEquals(3.0, hit("z1", "Dw2", 5), 1e-9);
        // Shield wall was just used, yet a second use succeeds, so the blocked hit's refund of 15
        // cleared the cooldown the first use started.
        String out = run("Dw2 /skill shield-wall");
        assertTrue(out.contains("¡Has usado Muro de Escudo!"), out);
    }

    @Test
    void blockedMeleeHitArmsRetaliationAndItsNextSwingHitsHarderOnce() {
        joinAs("Dw3", "bastion");
        mob("z1", 100);
        // A hit taken without blocking does not arm retaliation strike, and the skill answers that
        // it only works within 5 seconds.
        String out = run("attack z1 Dw3 2", "Dw3 /skill retaliation-strike");
        assertTrue(out.contains("Solo puedes usarla en los 5 segundos"), out);
        // A hit taken while blocking arms it; the armed swing deals 18 from 10, a factor of 1.8,
        // and the next swing is back to 10, so the bonus is spent on one hit.
        run("block Dw3 on", "attack z1 Dw3 2");
        out = run("Dw3 /skill retaliation-strike");
        assertTrue(out.contains("¡Has usado Golpe de Retaliación!"), out);
        assertEquals(18.0, hit("Dw3", "z1", 10), 1e-9);
        assertEquals(10.0, hit("Dw3", "z1", 10), 1e-9);
    }

    @Test
    void shadowStepHitGetsThroughShieldAndExpertBlockUnarmedAndTheNextHitIsBlockedAgain() {
        config("skills.bastion.expert-block.chance", 100);
        joinAs("Dw5", "bastion");
        joinAs("Dh7", "assassin");
        run("hold Dw5 SHIELD", "block Dw5 on", "tp Dh7 -5 64 0", "look Dh7 Dw5", "Dh7 /skill shadow-step");
        // Shadow step's hit goes through both the shield and a certain expert block at a full 17
        // from 10, and puts the shield on a 60-tick item cooldown.
        assertEquals(17.0, hit("Dh7", "Dw5", 10), 1e-9);
        assertEquals(60, player("Dw5").getItemCooldowns().get(Material.SHIELD));
        // The hit was not blocked, so retaliation strike stays unarmed.
        assertTrue(run("Dw5 /skill retaliation-strike").contains("Solo puedes usarla en los 5 segundos"));
        // The following 1-point hit is cut by 40% to 0.6, so the bypass covers a single hit.
        assertEquals(0.6, hit("Dh7", "Dw5", 1), 1e-9);
    }

    @Test
    void frenzyRaisesDamageTakenAndStonehideCutsItPerTenthOfHealthLostUpToCap() {
        joinAs("Dw4", "barbarian");
        mob("z1", 20);
        run("Dw4 /skill frenzy");
        // Frenzy makes the barbarian take 10% more, 10 becoming 11.
        assertEquals(11.0, hit("z1", "Dw4", 10), 1e-9);
        run("set Dw4 health 12.5");
        // Against the player default of 20 max health, 12.5 left means 3 full tenths lost, giving
        // a 0.91 factor on top of frenzy's 1.1.
        assertEquals(4 * 1.1 * 0.91, hit("z1", "Dw4", 4), 1e-9);
        run("set Dw4 health 4");
        // At 4 health, 8 tenths are lost, which at 3% each would be 24%, but the factor stops at
        // 0.85, the cap.
        assertEquals(2 * 1.1 * 0.85, hit("z1", "Dw4", 2), 1e-9);
    }

    @Test
    void damageTakenResetsSorcererCastingTempo() {
        // Debug makes the casting tempo counter print, and a single bolt that lands shows 1/2.
        config("debug", true);
        config("skills.sorcerer.arcane-bolt.cooldown", 0);
        config("skills.sorcerer.casting-tempo.hits-required", 2);
        joinAs("Dw5", "sorcerer");
        mob("z1", 100);
        String out = run("look Dw5 z1", "Dw5 /skill arcane-bolt", "tick");
        assertTrue(out.contains("Ritmo de Casteo: 1/2"), out);
        out = run("attack z1 Dw5 1", "Dw5 /skill arcane-bolt", "tick");
        // After taking a hit, the next landed bolt shows 1/2 again with no proc message, so the
        // hit reset the count from 1 to 0.
        assertTrue(out.contains("Ritmo de Casteo: 1/2") && !out.contains("RITMO DE CASTEO!"), out);
    }

    @Test
    void mobsFiveLevelsAboveCrushForHalfAgainAndFourAboveDoNot() {
        // Both chances at 100 make crushing blow certain whenever the level gap allows it; the
        // level is read from the mob's name, colour code included.
        config("weapon-mechanics.crushing-blow.base-chance", 100);
        config("weapon-mechanics.crushing-blow.max-chance", 100);
        joinAs("Dw6", "assassin");
        mob("z1", 20);
        mob("z2", 20);
        run("set z1 name Lvl 15", "set z2 name §cLvl 14");
        // The Lvl 15 zombie turns 4 into 6, half again; the Lvl 14 one deals a plain 4, the line
        // the test name puts at five levels above.
        assertEquals(6.0, hit("z1", "Dw6", 4), 1e-9);
        assertEquals(4.0, hit("z2", "Dw6", 4), 1e-9);
    }

    @Test
    void meleeHitGainsExpertiseOncePerCooldownAndExpertiseScalesDamage() {
        // A gain chance of one in one makes every eligible hit gain expertise, and a cap of 2 per
        // tier lets tier 1 reach 2.
        config("weapon-mechanics.expertise.gain-one-in-chance", 1);
        config("weapon-mechanics.expertise.cap-per-tier", 2);
        joinAs("Dh1", "bastion");
        mob("z1", 100);
        String out = run("hold Dh1 IRON_SWORD", "attack Dh1 z1 10");
        assertTrue(out.contains("[Dh1 actionbar] ⚔ ¡Pericia con Armas subió a 1/2!"), out);
        // The first sword hit already deals 12 from 10, health 100 to 88, so the point it gains
        // counts toward that same hit.
        assertEquals(88.0, entity("z1").getHealth(), 1e-9);
        assertEquals(12.0, hit("Dh1", "z1", 10), 1e-9);
        // The second hit also deals 12 but expertise stays at 1, because a gain comes at most once
        // per cooldown.
        assertEquals(1, profile("Dh1").getWeaponExpertise());
    }

    @Test
    void frenzyAndPredatorInstinctAddToSwingDamage() {
        joinAs("Dh2", "barbarian");
        joinAs("Dh3", "assassin");
        mob("z1", 100);
        run("Dh2 /skill frenzy");
        // Frenzy adds 30% to the barbarian's swing, 10 to 13.
        assertEquals(13.0, hit("Dh2", "z1", 10), 1e-9);
        // Predator instinct lifts the assassin's first hit to 12, and the next is back to 10.
        assertEquals(12.0, hit("Dh3", "z1", 10), 1e-9);
        assertEquals(10.0, hit("Dh3", "z1", 10), 1e-9);
        assertFalse(player("Dh3").hasPotionEffect(PotionEffectType.SPEED));
        // At 65 health the zombie gave no speed; brought to 29 and hit to 28, it gives the
        // assassin speed.
        run("set z1 health 29", "attack Dh3 z1 1");
        assertTrue(player("Dh3").hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void weakSwingIsSoftenedByExpertiseThenGlancesOffOnlyHigherLevelTargets() {
        config("weapon-mechanics.expertise.gain-one-in-chance", 1);
        // Cap 1 per tier lets a single gain reach the tier 1 cap, and glancing blow is certain at
        // a gap of four or more levels.
        config("weapon-mechanics.expertise.cap-per-tier", 1);
        config("weapon-mechanics.glancing-blow.chance-diff-4-plus", 100);
        joinAs("Dh4", "bastion");
        mob("z1", 200);
        run("hold Dh4 IRON_SWORD");
        // A full sword hit deals 16 from 10 and takes expertise to its cap.
        assertEquals(16.0, hit("Dh4", "z1", 10), 1e-9);
        run("set Dh4 charge 0.5");
        // At charge 0.5 the swing deals 28.
        assertEquals(28.0, hit("Dh4", "z1", 10), 1e-9);
        run("set z1 name Lvl 20");
        // A Lvl 20 target makes the swing glance to 78%, while a Lvl 5 target takes the full 28.
        assertEquals(28 * 0.78, hit("Dh4", "z1", 10), 1e-9);
        run("set z1 name Lvl 5");
        assertEquals(28.0, hit("Dh4", "z1", 10), 1e-9);
    }

    @Test
    void onlyTheFirstEmpoweredHitInFixedOrderIsConsumedPerSwing() {
        joinAs("Dh5", "assassin");
        mob("z1", 100);
        // Both skills are prepared with /fl and then activated.
        run("Dh5 /fl backstab bleed-cut", "Dh5 /skill backstab", "Dh5 /skill bleed-cut");
        // Swings deal 12, then 24, then 10: each swing spends only one empowered hit, in a fixed
        // order, and the third finds none left.
        assertEquals(12.0, hit("Dh5", "z1", 10), 1e-9);
        assertEquals(24.0, hit("Dh5", "z1", 10), 1e-9);
        assertEquals(10.0, hit("Dh5", "z1", 10), 1e-9);
    }

    @Test
    void swingDamageIsCappedAtBaseDamageTimesMaxMultiplier() {
        // A backstab multiplier of 5 would allow 50 from 10, but the swing stops at 35, which the
        // test name ties to base damage times the maximum multiplier.
        config("skills.assassin.backstab.behind-multiplier", 5.0);
        joinAs("Dh6", "assassin");
        mob("z1", 100);
        run("Dh6 /fl backstab", "Dh6 /skill backstab");
        assertEquals(35.0, hit("Dh6", "z1", 10), 1e-9);
    }
}
