/*
 * Runs the plugin through text scripts given to run and checks the returned output, where each
 * line starts with who saw it (a player name, CONSOLE, inv or papi), then checks the stored
 * profile. Covers the /warrior admin subcommands, their permission and argument errors, threat
 * scoring and its log, the placeholders, the API and the three events.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AdminAndIntegrationTest extends ServerTest {

    /**
     * Only substring checks: order and extra lines don't matter, and a failure prints the whole
     * output.
     */
    private void assertShows(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " not in:\n" + out);
        }
    }

    @Test
    void adminCommandsShowHelpReloadAndChangeTierXpItemsAndClass() {
        joinAs("Da1", "cleric");
        // The later check expects 10, so /warrior reload must throw away this change to 99.
        config("experience.base-kill-exp", 99);
        // The trophy lands in slot 0 and givecrystal with amount 2 puts a stack of two crystals in
        // slot 1.
        String out = run("/warrior", "/warrior reload", "/warrior settier Da1 3", "/warrior addkills Da1 40",
                "/warrior givetrophy Da1", "/warrior givecrystal Da1 2", "inv Da1");
        assertShows(out, "[CONSOLE] /warrior threat - ", "[CONSOLE] [WarriorClasses] Configuración y mensajes recargados.",
                "[inv Da1] 0: NETHER_STAR x1 \"Trofeo de Jefe de Calabozo\"",
                "[inv Da1] 1: AMETHYST_SHARD x2 \"Cristal de Reasignación\"");
        assertEquals(10, plugin.getConfig().getInt("experience.base-kill-exp"));
        assertEquals(3, profile("Da1").getTier());
        // addkills 40 shows up as 40 XP.
        assertEquals(40, profile("Da1").getXp());
        assertShows(run("/warrior reset Da1"), "[Da1] [WarriorClasses] Tu clase ha sido reseteada por un administrador.");
        assertNull(profile("Da1").getCurrentClass());
        assertEquals(1, profile("Da1").getTier());
    }

    @Test
    void threatCommandScoresTheAimedMobAndAppendsItToTheLog() throws IOException {
        joinAs("Da2", "cleric");
        // Without a mob in sight within 20 blocks the command only explains, and scores nothing.
        assertShows(run("Da2 /warrior threat"), "[Da2] No estás apuntando a ninguna criatura (rango: 20 bloques).");
        String out = run("spawn ZOMBIE z1 0 64 3", "set z1 max_health 60", "set z1 armor 2", "enchant z1 2",
                "look Da2 z1", "Da2 /warrior threat");
        // The parts add up to the score: 20 + 16 + 6 + 0 + 0 = 42; the health part is the current
        // 20, not the maximum 60.
        String breakdown = "Desglose → Vida: 20.0 | Atributos: 16.0 | Equipo: 6.0 | Jefe: no | Spawner: no";
        assertShows(out, "[Da2] Criatura: ZOMBIE", "[Da2] Vida: 20.0/60.0", "[Da2] " + breakdown,
                "[Da2] Puntaje calculated: 42.0");
        // The same breakdown is appended to threat-log.txt in the data folder under a [REAL] tag.
        String log = Files.readString(new File(dataFolder(), "threat-log.txt").toPath());
        assertShows(log, "[REAL] Da2 -> ZOMBIE | " + breakdown + " | Puntaje: 42.0");
    }

    @Test
    void nonOpPlayerIsRefusedEveryAdminAction() {
        joinAs("Da3", "cleric");
        // Each pair is a subcommand and the end of its refusal message.
        String[][] refusals = {{"reload", "recargar el plugin."}, {"reset Da3", "reiniciar clases."},
            {"settier Da3 2", "modificar el Tier."}, {"addkills Da3 5", "modificar kills."},
            {"givetrophy Da3", "entregar trofeos."}, {"givecrystal Da3", "entregar cristales."}};
        for (String[] refusal : refusals) {
            assertShows(run("Da3 /warrior " + refusal[0]), "[Da3] No tienes permiso para " + refusal[1]);
        }
        // After all six refusals the player has no items and the same class and XP; an op then
        // succeeds with the same settier, so the refusals came from permission, not syntax.
        assertShows(run("inv Da3"), "[inv Da3] empty");
        assertEquals(WarriorClass.CLERIC, profile("Da3").getCurrentClass());
        assertEquals(0, profile("Da3").getXp());
        run("join Do3 op", "Do3 /warrior settier Da3 2");
        assertEquals(2, profile("Da3").getTier());
    }

    @Test
    void adminCommandsAnswerBadArgumentsWithUsageAndErrors() {
        joinAs("Da4", "cleric");
        run("join Dn4");
        // Dn4 joins without a class, which settier rejects separately from an unknown name; threat
        // is refused at the console as player-only, and an unknown subcommand falls back to the
        // help list.
        String[][] cases = {{"reset", "Uso: /warrior reset <jugador>"},
            {"settier Da4", "Uso: /warrior settier <jugador> <1|2|3>"},
            {"settier Da4 x", "El Tier debe ser un número (1, 2 o 3)."},
            {"settier Da4 4", "El Tier debe estar entre 1 y 3."}, {"settier Ghost 2", "Jugador no encontrado: Ghost"},
            {"settier Dn4 2", "El jugador Dn4 aún no ha seleccionado una clase."},
            {"addkills Da4", "Uso: /warrior addkills <jugador> <cantidad>"},
            {"addkills Da4 x", "La cantidad de kills debe ser un número entero."},
            {"givetrophy", "Uso: /warrior givetrophy <jugador>"},
            {"givecrystal", "Uso: /warrior givecrystal <jugador> [cantidad]"},
            {"threat", "Este comando solo lo puede usar un jugador"}, {"bogus", "/warrior settier <jugador>"}};
        for (String[] c : cases) {
            assertShows(run("/warrior " + c[0]), "[CONSOLE] " + c[1]);
        }
        // None of the failed commands changed Da4.
        assertEquals(1, profile("Da4").getTier());
        assertEquals(0, profile("Da4").getXp());
    }

    @Test
    void placeholdersAnswerFromTheProfileAndLeaveUnknownOnesUnreplaced() {
        joinAs("Dp1", "barbarian");
        run("/warrior settier Dp1 2", "/warrior addkills Dp1 7");
        StringBuilder text = new StringBuilder();
        // Builds %warriorclasses_<param>% tokens joined by '|'; "nope" is not a known placeholder
        // and must come back untouched.
        for (String param : "class class_raw tier tier_roman tier_name prefix skills_prepared active_skill xp kills nope".split(" ")) {
            text.append("%warriorclasses_").append(param).append("%|");
        }
        // Tier 2 gives 2, II and "Tier II", and both xp and kills read 7 after addkills 7.
        assertShows(run("papi Dp1 " + text), "[papi] Bárbaro|BARBARIAN|2|II|Tier II|Devastador 1|2|Frenesí|7|7|%warriorclasses_nope%|");
    }

    @Test
    void apiGivesTheProfileAndTheThreeEventsFireWithTheirValues() {
        // Choosing the class on join already fires the change event with oldClass null.
        assertShows(joinAs("Dq1", "assassin"), "[event] WarriorClassChangeEvent newClass=ASSASSIN oldClass=null player=Dq1");
        // 500 XP from addkills plus 10 from the kill gives xp=510; with 200 threat and one
        // challenge that is enough for the evolve in the same script.
        String out = run("/warrior addkills Dq1 500", "spawn ZOMBIE z1 0 64 3", "set z1 max_health 420",
                "attack Dq1 z1 1000", "Dq1 /class evolve", "api Dq1");
        assertShows(out, "[event] WarriorThreatGainEvent gainedThreat=200 player=Dq1 totalThreat=200",
                "[event] WarriorTierEvolveEvent newTier=2 oldTier=1 player=Dq1 warriorClass=ASSASSIN",
                "[api Dq1] currentClass=ASSASSIN dungeonsCompleted=1 eliteMobKills=200 grade=6 hasBossTrophy=false playerUUID="
                        + player("Dq1").getUniqueId() + " tier=2 xp=510");
    }
}
