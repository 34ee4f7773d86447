/*
 * Covers profile persistence across restarts, the mass reset keyed by a version number, setter
 * clamping, grade and requirement formulas, evolve rules, loading odd profile files, message
 * lookup and input normalisation. restart stops the server and starts a new one on the same
 * folder, so stored reads what the new plugin loaded from disk. A mass-reset version set after a
 * restart shows up on the next stored read.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ProfileAndMessagesTest extends ServerTest {

    /**
     * Checks each part in turn, and the failure message shows the missing part with the full
     * output.
     */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing «" + part + "» in:\n" + out);
        }
    }

    /**
     * Reads through the profile manager by uuid, which works after a restart even though the
     * player has not joined again.
     */
    PlayerClassProfile stored(UUID id) {
        return plugin.getProfileManager().getProfile(id);
    }

    @Test
    void profilesPersistAcrossRestartMasteryReturnsAndMassResetRunsOnce() {
        // The offline uuid is derived from the name, so the userdata file name is known in
        // advance.
        UUID id = StandInServer.offlineUuid("Pp1");
        joinAs("Pp1", "sorcerer");
        profile("Pp1").setTier(3);
        profile("Pp1").setWeaponExpertise(250);
        // The player reaches tier 3 with 250 expertise, receives a crystal and resets class; after
        // a restart, choosing sorcerer again restores the Archimago rank and the 250 expertise
        // from mastery history.
        run("/warrior givecrystal Pp1", "Pp1 /class reset");
        restart();
        has(run("join Pp1", "Pp1 /class sorcerer"), "¡Has retomado tu rango alcanzado de Archimago!");
        PlayerClassProfile p = profile("Pp1");
        assertEquals(250, p.getWeaponExpertise());
        p.setXp(40);
        p.setEliteMobKills(7);
        restart();
        File file = new File(dataFolder(), "userdata/" + id + ".yml");
        assertTrue(file.isFile());
        p = stored(id);
        // After the restart every field reads back from the file, and mastery history keeps tier
        // 3.
        assertEquals(List.of(WarriorClass.SORCERER, 3, 40, 7, 250),
            List.of(p.getCurrentClass(), p.getTier(), p.getXp(), p.getEliteMobKills(), p.getWeaponExpertise()));
        assertEquals(3, p.getMasteryHistory().get(WarriorClass.SORCERER).getTier());

        restart();
        // Raising the mass-reset version to 2 keeps the class but resets tier to 1 and XP, kills
        // and expertise to 0. It records version 2 both in the profile and under
        // stats.reset-version in the file.
        config("threat-engine.mass-reset-version", 2);
        p = stored(id);
        assertEquals(List.of(WarriorClass.SORCERER, 1, 0, 0, 0, 2),
            List.of(p.getCurrentClass(), p.getTier(), p.getXp(), p.getEliteMobKills(), p.getWeaponExpertise(), p.getResetVersion()));
        assertEquals(2, YamlConfiguration.loadConfiguration(file).getInt("stats.reset-version"));
        p.setXp(9);
        restart();
        config("threat-engine.mass-reset-version", 2);
        // With the version unchanged, the next restart keeps XP 9, so the reset runs once per
        // version.
        assertEquals(9, stored(id).getXp());

        // A player who first joins after the version was raised keeps his progress.
        joinAs("Pp2", "assassin");
        // The addkills 300 here reads back as 300 XP after the restart.
        run("/warrior settier Pp2 2", "/warrior addkills Pp2 300");
        restart();
        config("threat-engine.mass-reset-version", 2);
        p = stored(StandInServer.offlineUuid("Pp2"));
        assertEquals(List.of(2, 300), List.of(p.getTier(), p.getXp()));
    }

    @Test
    void reloadAfterLanguageEditAnswersInGerman() throws IOException {
        joinAs("Pl1", "bastion");
        Path cfg = dataFolder().toPath().resolve("config.yml");
        // The language is changed on disk, and the reload picks it up: the console and the player
        // are answered in German.
        Files.writeString(cfg, Files.readString(cfg).replace("language: es", "language: de"));
        has(run("/warrior reload", "Pl1 /class status"), "[CONSOLE] [WarriorClasses] Konfiguration und Nachrichten neu geladen.",
            "[Pl1] === Klassenfortschritt ===", "[Pl1] Rang: Knappe (Tier 1)", "[Pl1] Bosstrophäe: Nein");
    }

    @Test
    void settersClampTierToOneThreeXpToZeroAndExpertiseToTierCap() {
        // With 50 per tier, the caps come out as 50, 100 and 400 for tiers 1 to 3.
        config("weapon-mechanics.expertise.cap-per-tier", 50);
        PlayerClassProfile p = new PlayerClassProfile(UUID.randomUUID());
        p.setTier(0);
        p.setXp(-5);
        p.setWeaponExpertise(-3);
        // Tier below 1, negative XP and negative expertise clamp to 1, 0 and 0.
        assertEquals(List.of(1, 0, 0), List.of(p.getTier(), p.getXp(), p.getWeaponExpertise()));
        int[] caps = {50, 100, 400};
        for (int tier = 1; tier <= 3; tier++) {
            p.setTier(tier);
            p.setWeaponExpertise(999);
            assertEquals(caps[tier - 1], p.getWeaponExpertise(), "tier " + tier);
        }
        p.setTier(9);
        assertEquals(3, p.getTier());
        // A global cap of 70 overrides tier 2's own cap of 100.
        config("weapon-mechanics.expertise.global-cap", 70);
        p.setTier(2);
        p.setWeaponExpertise(999);
        assertEquals(70, p.getWeaponExpertise());
    }

    @Test
    void gradesAndRequirementsGrowWithTierAndConfig() {
        PlayerClassProfile p = new PlayerClassProfile(UUID.randomUUID());
        // At tier 1, grade is one plus kills divided by 15, up to 10: 14 gives 1, 15 gives 2, 75
        // gives 6, and 149 and 400 both give 10.
        int[][] killsToGrade = {{0, 1}, {14, 1}, {15, 2}, {75, 6}, {149, 10}, {400, 10}};
        for (int[] kg : killsToGrade) {
            p.setEliteMobKills(kg[0]);
            assertEquals(kg[1], p.getCurrentGrade(), kg[0] + " kills");
        }
        assertEquals(List.of(150.0, 1), List.of(p.getThreatRequired(), p.getChallengesRequired()));
        p.setTier(2);
        p.setEliteMobKills(75);
        // Threat needed grows 2.5 times per tier (150, 375, 937.5) and challenges 5 times (1, 5,
        // 25). At tier 2, 75 kills is grade 3, while tier 3 with no kills reports grade 10.
        assertEquals(List.of(375.0, 5, 3), List.of(p.getThreatRequired(), p.getChallengesRequired(), p.getCurrentGrade()));
        p.setTier(3);
        p.setEliteMobKills(0);
        assertEquals(List.of(937.5, 25, 10), List.of(p.getThreatRequired(), p.getChallengesRequired(), p.getCurrentGrade()));
        // With base 2 and growth 2.5, tier 3 needs 2 × 2.5 × 2.5 = 12.5 challenges, rounded up to
        // 13.
        config("threat-engine.tier-progression.base-challenges-required", 2.0);
        config("threat-engine.tier-progression.challenges-growth-factor", 2.5);
        assertEquals(13, p.getChallengesRequired());
    }

    @Test
    void canEvolveTierOneNeedsAllThreeTierTwoTrophyOrChallengesPlusXpTierThreeNever() {
        // Tier 1 needs 150 kills, one dungeon and 500 XP, and missing any one of them fails;
        // lowering the XP need to 400 lets 499 pass.
        PlayerClassProfile p = new PlayerClassProfile(UUID.randomUUID());
        p.setEliteMobKills(150);
        p.setDungeonsCompleted(1);
        p.setXp(500);
        assertTrue(p.canEvolve());
        p.setEliteMobKills(149);
        assertFalse(p.canEvolve());
        p.setEliteMobKills(150);
        p.setDungeonsCompleted(0);
        assertFalse(p.canEvolve());
        p.setDungeonsCompleted(1);
        p.setXp(499);
        assertFalse(p.canEvolve());
        config("experience.progression.tier_1_to_2_exp", 400);
        assertTrue(p.canEvolve());

        // Tier 2 needs 2000 XP plus either the boss trophy or 5 challenges.
        p.setTier(2);
        p.setEliteMobKills(0);
        p.setDungeonsCompleted(0);
        p.setXp(2000);
        p.setHasBossTrophy(true);
        assertTrue(p.canEvolve());
        p.setHasBossTrophy(false);
        assertFalse(p.canEvolve());
        p.setDungeonsCompleted(5);
        assertTrue(p.canEvolve());
        p.setXp(1999);
        assertFalse(p.canEvolve());

        // At tier 3 no amount of progress allows evolving.
        p.setTier(3);
        p.setXp(99999);
        p.setHasBossTrophy(true);
        p.setEliteMobKills(9999);
        assertFalse(p.canEvolve());
    }

    @Test
    void profileFileRoundTripsEveryFieldAndSkipsUnknownClasses() throws IOException {
        ProfileManager pm = plugin.getProfileManager();
        PlayerClassProfile p = new PlayerClassProfile(UUID.randomUUID());
        p.setCurrentClass(WarriorClass.ASSASSIN);
        p.setTier(3);
        p.setXp(42);
        p.setWeaponExpertise(350);
        p.setPreparedSkills(new ArrayList<>(List.of("curse", "backstab")));
        p.setEliteMobKills(12);
        p.setDungeonsCompleted(3);
        p.setHasBossTrophy(true);
        p.setDailyThreatAccumulated(88.5);
        p.setLastThreatDate("2024-05-01");
        p.getMasteryHistory().put(WarriorClass.CLERIC, new PlayerClassProfile.ClassMasteryRecord(2, 120));
        // Saves synchronously and loads the file straight back; the migrated flag reads true after
        // loading even though it was never set.
        pm.saveProfileSync(p);
        PlayerClassProfile q = pm.loadProfile(p.getUuid());
        assertEquals(List.of(WarriorClass.ASSASSIN, 3, 42, 350, List.of("curse", "backstab"), 12, 3, true, 88.5, "2024-05-01", true),
            List.of(q.getCurrentClass(), q.getTier(), q.getXp(), q.getWeaponExpertise(), q.getPreparedSkills(), q.getEliteMobKills(),
                q.getDungeonsCompleted(), q.hasBossTrophy(), q.getDailyThreatAccumulated(), q.getLastThreatDate(),
                q.isThreatEngineMigrated()));
        assertEquals(120, q.getMasteryHistory().get(WarriorClass.CLERIC).getWeaponExpertise());

        UUID odd = UUID.randomUUID();
        // A hand-written file with an unknown class, tier 7 and an unknown mastery class loads
        // with no class, tier clamped to 3, and only the known mastery entry kept.
        Files.writeString(new File(dataFolder(), "userdata/" + odd + ".yml").toPath(),
            "class: PALADIN\ntier: 7\nmastery-history:\n  bastion:\n    tier: 2\n  druid:\n    tier: 3\n");
        q = pm.loadProfile(odd);
        assertNull(q.getCurrentClass());
        assertEquals(3, q.getTier());
        assertEquals(List.of(WarriorClass.BASTION), new ArrayList<>(q.getMasteryHistory().keySet()));
        assertEquals(2, q.getMasteryHistory().get(WarriorClass.BASTION).getTier());
    }

    @Test
    void messagesReplacePairsGetAddsPrefixGetRawTranslatesColoursMissingKeyHandled() {
        MessageManager m = plugin.getMessageManager();
        // getRaw returns the template as stored, colour codes translated and placeholders left in.
        assertEquals("§7Tu clase actual es §b%class%§7.", m.getRaw("class.current"));
        // get adds the prefix and replaces each placeholder with the value after it.
        assertEquals("§8[§6WarriorClasses§8] §r§eMuro §cse está recargando: §e4s",
            m.get("skill.on-cooldown", "%skill%", "Muro", "%seconds%", "4"));
        // A trailing placeholder with no value after it is left in the text.
        assertEquals("§8[§6WarriorClasses§8] §r§7Tu clase actual es §b%class%§7.", m.get("class.current", "%class%"));
        // A missing key gives null from getRaw, and get returns the key itself.
        assertNull(m.getRaw("no.such.key"));
        assertEquals("no.such.key", m.get("no.such.key", "%a%", "b"));
    }

    @Test
    void normalizeLowersDropsAccentsReadsDashUnderscoreAsSpaceAndCollapsesSpaces() {
        // Normalising lowercases, trims, drops accents, reads underscores and dashes as spaces,
        // and collapses runs of whitespace; null gives an empty string.
        assertEquals("barbaro", LocalizedInput.normalize("  BÁRBARO "));
        assertEquals("grito de guerra", LocalizedInput.normalize("Grito_de--Guerra"));
        assertEquals("shadow step", LocalizedInput.normalize("Shadow \t Step"));
        assertEquals("nino", LocalizedInput.normalize("Niño"));
        assertEquals("", LocalizedInput.normalize(null));
    }
}
