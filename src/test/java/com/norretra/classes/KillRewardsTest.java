/*
 * Checks the XP, expertise and threat each kill awards by killing spawned mobs through console
 * lines and reading the action bar, event and log output. kill spawns a zombie with the given max
 * health and strikes it for 10000 so one hit ends it. xpBar picks the XP action bar line and falls
 * back to the whole output, so a failed match prints everything.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.junit.jupiter.api.Test;

class KillRewardsTest extends ServerTest {

    private String kill(String player, String id, int maxHealth) {
        return run("spawn ZOMBIE " + id + " 0 64 3", "set " + id + " max_health " + maxHealth, "attack " + player + " " + id + " 10000");
    }

    private static String xpBar(String out) {
        return out.lines().filter(l -> l.contains(" XP de ")).findFirst().orElse(out);
    }

    @Test
    void killsGiveBaseEliteAndPvpXpWithRoleBonusAndExpertisePoints() {
        // One expertise point per 20 XP.
        config("experience.exp-per-expertise-point", 20);
        joinAs("Dx1", "cleric");
        // Dv1 joins without choosing a class and serves as the PvP victim.
        run("join Dv1");
        // The cow gives 10 XP.
        assertEquals("[Dx1 actionbar] +10 XP de CLERIC", xpBar(run("spawn COW c1 0 64 3", "attack Dx1 c1 100")));
        // The zombie named Jefe gives 36 with a 20% role bonus, the PvP kill gives 25, and each
        // adds an expertise point; 10 + 36 + 25 is the 71 XP checked below.
        assertEquals("[Dx1 actionbar] +36 XP de CLERIC (+20% Rol) | +1 Pericia (2/100)",
                xpBar(run("spawn ZOMBIE z1 0 64 3", "set z1 name Jefe", "attack Dx1 z1 100")));
        assertEquals("[Dx1 actionbar] +25 XP de CLERIC | +1 Pericia (3/100)", xpBar(run("attack Dx1 Dv1 100")));
        assertEquals(71, profile("Dx1").getXp());
    }

    @Test
    void bleedKillIsCreditedToTheBleedSource() {
        // At 50 damage per stack, bleeding alone kills the zombie within 20 ticks, and the XP goes
        // to the assassin who applied it.
        config("status-effects.bleeding.damage-per-stack", 50.0);
        joinAs("Dx2", "assassin");
        run("Dx2 /fl bleed-cut", "Dx2 /skill bleed-cut", "spawn ZOMBIE z1 0 64 3", "attack Dx2 z1 1");
        String out = run("tick 20");
        assertTrue(entity("z1").isDead(), out);
        assertEquals("[Dx2 actionbar] +10 XP de ASSASSIN", xpBar(out));
    }

    @Test
    void killScoresGrowthAsThreatWithEventChallengeTrophyAndEvolveNotice() {
        joinAs("Dt1", "bastion");
        // Adds 500 through the admin command before the kill.
        run("/warrior addkills Dt1 500");
        String out = kill("Dt1", "z1", 1020);
        // A kill on a 1020-health zombie gains 200 threat, counts as a challenge, meets the 150
        // threat needed for Escudero, and prints the evolve notice.
        assertTrue(out.contains("[event] WarriorThreatGainEvent gainedThreat=200 player=Dt1 totalThreat=200"), out);
        assertTrue(out.contains("[Dt1 actionbar] +200 Amenaza ¡Desafío Vencido! | Progreso Escudero: 200/150 Amenaza | 1/1 Desafíos"), out);
        assertTrue(out.contains("[Dt1] [WarriorClasses] ¡HAS CUMPLIDO LOS REQUISITOS DE EVOLUCIÓN!"), out);
        assertTrue(profile("Dt1").hasBossTrophy());
        // The elite kill counter holds the accumulated threat, 200 here, rather than a count of
        // kills.
        assertEquals(200, profile("Dt1").getEliteMobKills());
    }

    @Test
    void calibrationModeLogsTheKillAndOnlyFillsTheDailyPool() throws IOException {
        // Calibration mode sends no gain event and adds no threat; the kill only fills the daily
        // pool, to 120, and writes its score breakdown to threat-log.txt in the data folder.
        config("threat-engine.calibration-mode", true);
        joinAs("Dt2", "bastion");
        String out = kill("Dt2", "z1", 80);
        assertFalse(out.contains("WarriorThreatGainEvent"), out);
        assertEquals(0, profile("Dt2").getEliteMobKills());
        assertEquals(120.0, profile("Dt2").getDailyThreatAccumulated(), 1e-9);
        String log = Files.readString(new File(dataFolder(), "threat-log.txt").toPath());
        assertTrue(log.contains("[CALIBRACION] Dt2 -> ZOMBIE | Desglose → Vida: 30.0 | Atributos: 0.0 | Equipo: 0.0"
                + " | Jefe: no | Spawner: no | Fatiga: x1.00 | Bono: ON | Diario: 120/3500 | Desafío: NO | Trofeo: NO"
                + " | Puntaje: 120.0"), log);
    }

    @Test
    void perKillCapAndFatigueShapeGainWhileChallengeAndTrophyReadRawFatiguedScore() {
        joinAs("Dt3", "bastion");
        // A 420-health kill gains 200 and counts a challenge; a 1020-health kill then gains only
        // 100, still counts a challenge, yet awards no trophy.
        assertTrue(kill("Dt3", "z1", 420).contains("gainedThreat=200 "));
        assertEquals(1, profile("Dt3").getDungeonsCompleted());
        assertTrue(kill("Dt3", "z2", 1020).contains("gainedThreat=100 "));
        assertEquals(2, profile("Dt3").getDungeonsCompleted());
        assertFalse(profile("Dt3").hasBossTrophy());
    }

    @Test
    void bonusMultipliesUntilDailyPoolIsReachedAndDailyCapStopsGains() {
        // Fatigue 1.0 takes fatigue out of the numbers, a small bonus pool ends the bonus early,
        // and the daily cap is 160.
        config("threat-engine.fatigue-multiplier", 1.0);
        config("threat-engine.bonus-pool-base", 5.0);
        config("threat-engine.max-threat-per-day", 160.0);
        joinAs("Dt4", "bastion");
        // The first kill gains 120 with the bonus and the second 30 without it. The third is held
        // to 10, the room left under 160, and the fourth gains nothing; the total is the 160 in
        // the counter.
        assertTrue(kill("Dt4", "z1", 80).contains("gainedThreat=120 "));
        assertTrue(kill("Dt4", "z2", 80).contains("gainedThreat=30 "));
        assertTrue(kill("Dt4", "z3", 80).contains("gainedThreat=10 "));
        assertFalse(kill("Dt4", "z4", 80).contains("WarriorThreatGainEvent"));
        assertEquals(160, profile("Dt4").getEliteMobKills());
    }

    @Test
    void baselinesAreStoredOnSpawnAndOnFirstLoadSoLaterGrowthScores() {
        joinAs("Db1", "bastion");
        // A spawned zombie and a loaded husk each store the same four baseline values in
        // persistent data.
        String out = run("spawn ZOMBIE z1 0 64 3", "load HUSK z2 0 64 3", "info z1", "info z2");
        String data = "data: {warriorclasses:threat_base_health=20.0, warriorclasses:threat_base_attack=2.0,"
                + " warriorclasses:threat_base_armor=0.0, warriorclasses:threat_base_knockback=0.0}";
        assertEquals(2, out.lines().filter(l -> l.endsWith(data)).count(), out);
        // The load event fired again after max health rises to 60 leaves the stored 20 in place,
        // so the growth counts and the kill gains 80.
        run("set z2 max_health 60");
        plugin.getServer().getPluginManager().callEvent(new EntitiesLoadEvent(List.<Entity>of(entity("z2"))));
        assertTrue(run("attack Db1 z2 100").contains("gainedThreat=80 "));
    }
}
