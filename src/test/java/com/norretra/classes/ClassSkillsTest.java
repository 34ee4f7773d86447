/*
 * Exercises each class's skills at tier 3 through /skill, checking refusals, damage, potion
 * effects and per-player skill state. hero joins, raises the tier and loads skills with /fl; ok
 * and refused check the message; hp, fx and skill read entity health, effects and the registered
 * skill objects.
 */
package com.norretra.classes;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Monster;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ClassSkillsTest extends ServerTest {

    private void hero(String name, String warriorClass, String loadout) {
        joinAs(name, warriorClass);
        // Because /fl clears before preparing, each later /fl in a test replaces the whole loadout
        // rather than adding to it.
        run("/warrior settier " + name + " 3", name + " /fl " + loadout);
    }

    private String ok(String name, String skill) {
        String out = run(name + " /skill " + skill);
        assertTrue(out.contains("¡Has usado"), out);
        return out;
    }

    private void refused(String name, String skill, String why) {
        String out = run(name + " /skill " + skill);
        // A refusal must show the reason and no success message.
        assertTrue(out.contains(why) && !out.contains("¡Has usado"), out);
    }

    private double hp(String id) {
        return entity(id).getHealth();
    }

    private boolean fx(String id, PotionEffectType type) {
        return entity(id).hasPotionEffect(type);
    }

    private UUID uuid(String name) {
        return player(name).getUniqueId();
    }

    /**
     * The caller picks T with an explicit type witness; the wrong type fails with
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    private <T extends Skill> T skill(String id) {
        return (T) plugin.getSkills().get(id);
    }

    @Test
    void bastionSkillsWallBashTauntDisarmRetaliateWarcryAndRefuseWithoutShieldTargetOrBlock() {
        hero("Bs1", "bastion", "shield-wall bash taunt disarm");
        // No shield refuses shield-wall; with a shield, bash still needs a target in front.
        refused("Bs1", "shield-wall", "Necesitas un escudo");
        run("offhand Bs1 SHIELD");
        refused("Bs1", "bash", "No hay ningún objetivo delante");
        ok("Bs1", "shield-wall");
        assertTrue(this.<ShieldWallSkill>skill("shield-wall").isActive(uuid("Bs1")));
        run("spawn ZOMBIE z1 0 64 3", "look Bs1 z1");
        ok("Bs1", "bash");
        // Bash took the zombie from 20 to 17 and slowed it.
        assertEquals(17, hp("z1"));
        assertTrue(fx("z1", SLOWNESS));
        ok("Bs1", "taunt");
        // Taunt turns the zombie onto Bs1 and gives Bs1 resistance.
        assertSame(player("Bs1"), ((Monster) entity("z1")).getTarget());
        assertTrue(fx("Bs1", RESISTANCE));
        run("join Bs2", "tp Bs2 0 64 2", "hold Bs2 IRON_SWORD", "look Bs1 Bs2");
        String out = ok("Bs1", "disarm");
        assertTrue(fx("Bs2", WEAKNESS) && out.contains("[Bs2] [WarriorClasses] ¡Bs1 te ha desarmado!"), out);
        // Disarm empties the victim's main hand and messages them.
        assertEquals(Material.AIR, player("Bs2").getInventory().getItemInMainHand().getType());

        run("Bs1 /fl retaliation-strike");
        // Refused until Bs1 is blocking and has just taken a hit.
        refused("Bs1", "retaliation-strike", "Solo puedes usarla");
        run("block Bs1 on", "attack z1 Bs1 1");
        ok("Bs1", "retaliation-strike");
        assertTrue(this.<RetaliationStrikeSkill>skill("retaliation-strike").isEmpowered(uuid("Bs1")));

        out = ok("Bs1", "warcry");
        // Warcry buffs Bs1 with strength and nearby Bs2 with resistance.
        assertTrue(fx("Bs1", STRENGTH) && fx("Bs2", RESISTANCE), out);
        assertTrue(out.contains("[Bs2] [WarriorClasses] ¡El grito de guerra de Bs1"), out);
    }

    @Test
    void barbarianSkillsCleaveArmAxeHitsFrenzyBandageSeismicAndRefuseWithoutAxeOrAtFullHealth() {
        hero("Bb1", "barbarian", "frenzy crushing-blow bleeding-strike cleave");
        refused("Bb1", "crushing-blow", "Necesitas un hacha");
        refused("Bb1", "bleeding-strike", "Necesitas un hacha");
        refused("Bb1", "cleave", "Necesitas un hacha");
        // z1 stands at z 2, z2 at z -2; cleave took z1 from 20 to 14 and left z2 at 20.
        run("hold Bb1 IRON_AXE", "spawn ZOMBIE z1 0 64 2", "spawn ZOMBIE z2 0 64 -2");
        ok("Bb1", "cleave");
        assertEquals(14, hp("z1"));
        assertEquals(20, hp("z2"));
        ok("Bb1", "crushing-blow");
        ok("Bb1", "bleeding-strike");
        ok("Bb1", "frenzy");
        UUID id = uuid("Bb1");
        assertTrue(this.<CrushingBlowSkill>skill("crushing-blow").isEmpowered(id));
        assertTrue(this.<BleedingStrikeSkill>skill("bleeding-strike").isEmpowered(id));
        assertTrue(this.<FrenzySkill>skill("frenzy").isActive(id));

        run("Bb1 /fl bandage");
        // Refused at full health; from 10 it heals to 15.
        refused("Bb1", "bandage", "Ya tienes la vida completa");
        run("set Bb1 health 10");
        ok("Bb1", "bandage");
        assertEquals(15, hp("Bb1"));

        // The shout slows both zombies and damages z2, which cleave had missed.
        ok("Bb1", "seismic-shout");
        assertTrue(fx("z1", SLOWNESS) && fx("z2", SLOWNESS));
        assertTrue(hp("z2") < 20);
    }

    @Test
    void assassinSkillsStepBehindSmokeArmCutsCurseReaperAndRefuseWithWeaponOrNoTarget() {
        hero("As1", "assassin", "shadow-step smoke-bomb bleed-cut backstab");
        run("hold As1 IRON_SWORD");
        // Bread passes the check that the sword fails, so a held sword counts as a busy hand here.
        refused("As1", "shadow-step", "mano principal libre");
        run("hold As1 BREAD");
        refused("As1", "shadow-step", "No hay ningún objetivo");
        run("spawn ZOMBIE z1 0 64 5");
        ok("As1", "shadow-step");
        // With the zombie at z 5, the player ends at z 3.5.
        assertEquals(3.5, player("As1").getLocation().getZ(), 1e-9);
        assertTrue(this.<ShadowStepSkill>skill("shadow-step").isEmpowered(uuid("As1")));
        ok("As1", "smoke-bomb");
        assertTrue(fx("As1", INVISIBILITY));
        ok("As1", "bleed-cut");
        ok("As1", "backstab");
        assertTrue(this.<BleedCutSkill>skill("bleed-cut").isEmpowered(uuid("As1")));
        assertTrue(this.<BackstabSkill>skill("backstab").isEmpowered(uuid("As1")));

        run("As1 /fl curse", "tp z1 0 64 20");
        // At 20 blocks curse finds no target; at 6 it does.
        refused("As1", "curse", "No hay ningún objetivo");
        run("tp z1 0 64 6");
        ok("As1", "curse");
        assertTrue(fx("z1", WEAKNESS) && fx("z1", BLINDNESS));
        ok("As1", "silent-reaper");
        assertTrue(fx("As1", SPEED) && this.<SilentReaperSkill>skill("silent-reaper").isEmpowered(uuid("As1")));
        run("/class reset As1");
        // An admin reset clears the reaper empowerment.
        assertFalse(this.<SilentReaperSkill>skill("silent-reaper").isEmpowered(uuid("As1")));

        hero("As2", "assassin", "curse");
        run("spawn ZOMBIE t9 3 64 40", "set t9 max_health 40", "set t9 health 30", "look As2 t9");
        ok("As2", "silent-reaper");
        run("attack As2 t9 10");
        // From 30 health a 10-point hit leaves 5, 25 in all; the next 1-point hit takes exactly 1.
        assertEquals(5.0, hp("t9"), 1e-9);
        run("attack As2 t9 1");
        assertEquals(4.0, hp("t9"), 1e-9);
    }

    @Test
    void sorcererSkillsVeilBoltsCurseEntangleStormPulsesAndRefuseWithoutTarget() {
        hero("So1", "sorcerer", "arcane-bolt arcane-veil debilitating-curse freeze");
        refused("So1", "debilitating-curse", "No hay ningún objetivo");
        ok("So1", "arcane-veil");
        assertTrue(fx("So1", RESISTANCE) && fx("So1", ABSORPTION));
        run("spawn ZOMBIE z1 0 64 3", "look So1 z1");
        ok("So1", "arcane-bolt");
        // The bolt does nothing on cast; one tick later z1 goes from 20 to 14.
        assertEquals(20, hp("z1"));
        run("tick");
        assertEquals(14, hp("z1"));
        ok("So1", "freeze");
        run("tick");
        // Freeze lands on the next tick: 14 to 10, slowness amplifier 3 and freeze ticks above 0.
        assertEquals(10, hp("z1"));
        assertEquals(3, entity("z1").getPotionEffect(SLOWNESS).getAmplifier());
        assertTrue(entity("z1").getFreezeTicks() > 0);
        ok("So1", "debilitating-curse");
        // The curse hits at once, 10 to 6, and leaves a deep wound.
        assertEquals(6, hp("z1"));
        assertTrue(plugin.getStatusEffectManager().hasDeepWound(entity("z1").getUniqueId()));

        run("So1 /fl entangle");
        ok("So1", "entangle");
        assertTrue(fx("z1", JUMP_BOOST));

        config("skills.sorcerer.arcane-storm.total-pulses", 2);
        config("skills.sorcerer.arcane-storm.pulse-damage", 1.0);
        // With 2 pulses of 1: nothing on cast, 6 to 5 after one tick, nothing through tick 10, 5
        // to 4 by tick 21; the caster keeps 20.
        ok("So1", "arcane-storm");
        assertEquals(6, hp("z1"));
        run("tick");
        assertEquals(5, hp("z1"));
        run("tick 9");
        assertEquals(5, hp("z1"));
        run("tick 11");
        assertEquals(4, hp("z1"));
        assertEquals(20, hp("So1"));
    }

    @Test
    void clericSkillsHealSelfOrAllyInSightRegrowPurifyShoutWisdomResurrect() {
        hero("Cl1", "cleric", "prayer growth purify holy-shout");
        run("set Cl1 health 10");
        ok("Cl1", "prayer");
        // Prayer on self takes 10 to 16.
        assertEquals(16, hp("Cl1"));

        joinAs("Cl3", "sorcerer");
        run("Cl3 /fl debilitating-curse", "join Cl2", "tp Cl2 0 64 3", "tp Cl3 3 64 3", "look Cl3 Cl2",
                "look Cl1 Cl2", "spawn ZOMBIE z1 -3 64 0");
        String out = ok("Cl1", "growth");
        // Growth goes to the ally Cl1 looks at, not to Cl1.
        assertTrue(fx("Cl2", REGENERATION) && !fx("Cl1", REGENERATION), out);
        run("Cl3 /skill debilitating-curse");
        UUID ally = uuid("Cl2");
        assertTrue(plugin.getStatusEffectManager().hasDeepWound(ally));
        ok("Cl1", "purify");
        // Purify removes the deep wound Cl3's curse put on Cl2.
        assertFalse(plugin.getStatusEffectManager().hasDeepWound(ally));

        double allyHealth = hp("Cl2");
        ok("Cl1", "holy-shout");
        assertEquals(15, hp("z1"));
        // Holy shout takes the zombie from 20 to 15 and leaves the ally's health as it was.
        assertEquals(allyHealth, hp("Cl2"));

        run("Cl1 /fl wisdom", "set Cl2 health 10");
        ok("Cl1", "wisdom");
        // Wisdom heals Cl2 from 10 to 14 and gives Cl1 regeneration.
        assertEquals(14, hp("Cl2"));
        assertTrue(fx("Cl1", REGENERATION));

        run("set Cl2 health 4");
        out = ok("Cl1", "resurrection");
        // Resurrection takes Cl2 from 4 to 18 and messages them.
        assertEquals(18, hp("Cl2"));
        assertTrue(out.contains("[Cl2] ¡Cl1 te ha salvado con Resurrección!"), out);
    }
}
