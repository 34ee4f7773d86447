/*
 * Tests the /class command: the selection menu for classless players, choosing by name or by icon
 * click, the summary and status views, evolving, self reset with a crystal, admin reset of online,
 * offline and UUID targets, and the two-click crystal use. Profiles are often edited directly and
 * then read back through command output.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ClassCommandTest extends ServerTest {

    /**
     * Substring checks only, with the whole output in the failure message.
     */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing «" + part + "» in:\n" + out);
        }
    }

    /**
     * Looks the profile up by the UUID derived from the name, so it works after the player has
     * quit and the server restarted.
     */
    PlayerClassProfile stored(String name) {
        return plugin.getProfileManager().getProfile(StandInServer.offlineUuid(name));
    }

    @Test
    void classWithoutClassOpensMenuOf54WithIconsAt20To24() {
        has(run("join Cm1", "Cm1 /class"), "[Cm1 opens] Elige tu clase");
        Inventory menu = player("Cm1").getOpenInventory();
        assertEquals(54, menu.getSize());
        Material[] icons = {Material.SHIELD, Material.IRON_AXE, Material.IRON_SWORD, Material.BLAZE_ROD, Material.POTION};
        for (int i = 0; i < 5; i++) {
            assertEquals(icons[i], menu.getItem(20 + i).getType());
        }
    }

    @Test
    void classByNameMatchesEnumOrLocalizedIgnoringCaseAndAccentsAndRefusesBadCases() {
        // Paladin is no class; BARBARO matches the localized Bárbaro ignoring case and accent, and
        // sÓrcerer matches the enum name once the accent is dropped.
        has(run("join Cn1", "Cn1 /class Paladin"), "[Cn1] [WarriorClasses] Esa clase no existe.");
        assertNull(profile("Cn1").getCurrentClass());
        has(run("Cn1 /class BARBARO"), "¡Has elegido la clase Bárbaro!");
        assertEquals(WarriorClass.BARBARIAN, profile("Cn1").getCurrentClass());
        // A second choice is refused and the first class stays.
        has(run("Cn1 /class cleric"), "[Cn1] [WarriorClasses] Ya tienes una clase.");
        assertEquals(WarriorClass.BARBARIAN, profile("Cn1").getCurrentClass());
        joinAs("Cn2", "sÓrcerer");
        assertEquals(WarriorClass.SORCERER, profile("Cn2").getCurrentClass());
        has(run("/class cleric"), "[CONSOLE] [WarriorClasses] Este comando solo lo puede usar un jugador.");
    }

    @Test
    void clickOnClassIconChoosesItGivesSelectorAndReopensMenu() {
        String out = run("join Ck1", "Ck1 /class", "click Ck1 22");
        has(out, "[event] WarriorClassChangeEvent newClass=ASSASSIN oldClass=null player=Ck1",
            "[Ck1] [WarriorClasses] ¡Has elegido la clase Asesino!");
        // The menu must reopen after the choice message, not before it.
        assertTrue(out.lastIndexOf("[Ck1 opens] Elige tu clase") > out.indexOf("Has elegido"), out);
        assertEquals(WarriorClass.ASSASSIN, profile("Ck1").getCurrentClass());
        // Choosing a class puts the skill selector in slot 0.
        assertTrue(SkillSelectorListener.isSelectorItem(player("Ck1").getInventory().getItem(0)));
        // The reopened menu marks the chosen icon with a lore line.
        assertTrue(player("Ck1").getOpenInventory().getItem(22).getItemMeta().getLore().contains("§a✔ Tu clase actual"));
    }

    @Test
    void classWithClassShowsSummaryOfClassRankAndSlots() {
        joinAs("Cs1", "cleric");
        // A tier 1 cleric has both of its 2 slots filled.
        has(run("Cs1 /class"), "[Cs1] [WarriorClasses] Tu clase actual es Clérigo.\n[Cs1] Rango: Acólito (Tier 1)\n"
            + "[Cs1] Habilidades preparadas: 2/2\n");
    }

    @Test
    void statusListsProgressAndReadinessAndMaxTier() {
        joinAs("Ct1", "cleric");
        PlayerClassProfile p = profile("Ct1");
        // Set directly, without commands; status shows each value against its tier 2 target.
        p.setTier(2);
        p.setWeaponExpertise(150);
        p.setXp(120);
        p.setEliteMobKills(30);
        p.setDungeonsCompleted(1);
        p.setHasBossTrophy(true);
        has(run("Ct1 /class status"), "[Ct1] === Progreso de Clase ===\n[Ct1] Clase: CLERIC\n[Ct1] Rango: Sacerdote (Tier 2)\n"
            + "[Ct1] Habilidades preparadas: 2/3\n[Ct1] Experiencia: 120/2000 XP\n[Ct1] Pericia con armas: 150/200\n"
            + "[Ct1] Amenaza: 30/375\n[Ct1] Desafíos: 1/5\n[Ct1] Trofeo de Jefe: Sí\n[Ct1] Aún no cumples los requisitos");
        // Reaching 2000 XP alone makes the player ready, so threat 30/375 and expertise 150/200 do
        // not block tier 2.
        p.setXp(2000);
        has(run("Ct1 /class status"), "[Ct1] ¡Cumples los requisitos!");
        // At tier 3 the values are printed without targets.
        p.setTier(3);
        has(run("Ct1 /class status"), "[Ct1] Experiencia: 2000 XP\n", "[Ct1] Amenaza: 30\n", "[Ct1] Desafíos: 1\n",
            "[Ct1] Has alcanzado el rango máximo (Tier 3).");
        has(run("join Ct2", "Ct2 /class status"), "[Ct2] [WarriorClasses] Aún no has elegido una clase.");
    }

    @Test
    void evolveListsMissingThenClimbsWithEventAndStopsAtTierThree() {
        joinAs("Ce1", "bastion");
        PlayerClassProfile p = profile("Ce1");
        // Tier 1 needs 150 threat, 1 challenge and 500 XP; setting exactly these evolves, so equal
        // values count as met.
        has(run("Ce1 /class evolve"), "[Ce1] Aún no cumples los requisitos para ascender:\n"
            + "[Ce1] Amenaza: 0/150 | Desafíos: 0/1 | XP: 0/500\n");
        p.setEliteMobKills(150);
        p.setDungeonsCompleted(1);
        p.setXp(500);
        has(run("Ce1 /class evolve"), "WarriorTierEvolveEvent", "newTier=2", "oldTier=1", "[Ce1] ¡HAS ASCENDIDO DE RANGO!",
            "[Ce1] Nuevo rango: Guardián (Tier 2)", "[Ce1] Ranuras de habilidad: 3");
        assertEquals(2, p.getTier());
        // At tier 2 only challenges (or a trophy) and XP are listed as missing.
        has(run("Ce1 /class evolve"), "[Ce1] Desafíos: 1/5 (o un Trofeo de Jefe) | XP: 500/2000");
        // The trophy stands in for the 5 challenges while dungeons stays at 1.
        p.setHasBossTrophy(true);
        p.setXp(2000);
        has(run("Ce1 /class evolve"), "newTier=3", "[Ce1] Nuevo rango: Bastión Inquebrantable (Tier 3)",
            "[Ce1] ★ ¡Has desbloqueado tu Habilidad de Firma!");
        // At tier 3 no event fires and the tier stays put.
        String out = run("Ce1 /class evolve");
        has(out, "[Ce1] Ya has alcanzado el rango máximo: Bastión Inquebrantable.");
        assertTrue(!out.contains("[event]") && p.getTier() == 3, out);
    }

    @Test
    void selfResetNeedsCrystalConsumesOneKeepsMasteryAndOpensMenu() {
        joinAs("Cr1", "barbarian");
        PlayerClassProfile p = profile("Cr1");
        // Tier 2 and expertise 150 before the reset, so the history can be checked after it.
        p.setTier(2);
        p.setWeaponExpertise(150);
        has(run("Cr1 /class reset"), "necesitas un Cristal de Reasignación en tu inventario");
        assertEquals(WarriorClass.BARBARIAN, p.getCurrentClass());
        // With two crystals one is consumed and one remains in slot 0, the tier drops to 1, and
        // the expertise stays in the class history.
        String out = run("/warrior givecrystal Cr1 2", "Cr1 /class reset");
        has(out, "[Cr1] [WarriorClasses] ¡Has consumido un Cristal de Reasignación!", "[Cr1 opens] Elige tu clase");
        assertNull(p.getCurrentClass());
        assertEquals(1, p.getTier());
        ItemStack left = player("Cr1").getInventory().getItem(0);
        assertTrue(ReassignmentCrystal.isCrystal(left) && left.getAmount() == 1);
        assertEquals(150, p.getMasteryHistory().get(WarriorClass.BARBARIAN).getWeaponExpertise());
        // Picking the same class again restores the tier 2 rank from that history.
        has(run("Cr1 /class barbarian"), "¡Has retomado tu rango alcanzado de Devastador!");
        assertEquals(2, p.getTier());
        // From the console, reset without a name gives the admin usage.
        has(run("/class reset"), "[CONSOLE] Uso: /class reset <jugador>");
    }

    @Test
    void adminResetWipesOnlineAndOfflineTargetsWithHistory() {
        joinAs("Ca1", "cleric");
        // Adds a history entry first, so the empty check shows that an admin reset also wipes
        // history, unlike the crystal reset.
        profile("Ca1").saveCurrentClassMastery();
        has(run("join Ca0 op", "Ca0 /class reset Ca1"), "[Ca1] Un administrador ha reiniciado tu clase.",
            "[Ca0] Clase reiniciada para Ca1.");
        assertNull(profile("Ca1").getCurrentClass());
        assertTrue(profile("Ca1").getMasteryHistory().isEmpty());
        joinAs("Ca2", "sorcerer");
        // The target is offline after a restart, so reset by name must find the stored profile;
        // the second restart shows the wipe was saved.
        run("quit Ca2");
        restart();
        has(run("/class reset Ca2", "/class reset Nobody"), "[CONSOLE] Clase reiniciada para Ca2.",
            "[CONSOLE] Jugador no encontrado: Nobody");
        restart();
        assertNull(stored("Ca2").getCurrentClass());
    }

    @Test
    void adminResetByUuidWipesThatProfile() {
        joinAs("Cu1", "assassin");
        run("quit Cu1");
        UUID id = StandInServer.offlineUuid("Cu1");
        // The target may also be given as a UUID string.
        run("/class reset " + id);
        assertNull(stored("Cu1").getCurrentClass());
    }

    @Test
    void crystalRightClickWarnsThenSecondWithinTenSecondsResets() {
        joinAs("Cc1", "bastion");
        run("/warrior givecrystal Cc1");
        // The first right-click only warns and keeps both class and crystal; the second consumes
        // the crystal, leaving slot 0 null or AIR, and opens the menu.
        has(run("use Cc1 right"), "[Cc1] [WarriorClasses] ¡ATENCIÓN!");
        assertEquals(WarriorClass.BASTION, profile("Cc1").getCurrentClass());
        assertTrue(ReassignmentCrystal.isCrystal(player("Cc1").getInventory().getItem(0)));
        has(run("use Cc1 right"), "¡Has consumido un Cristal de Reasignación!", "[Cc1 opens] Elige tu clase");
        assertNull(profile("Cc1").getCurrentClass());
        assertTrue(player("Cc1").getInventory().getItem(0) == null
            || player("Cc1").getInventory().getItem(0).getType() == Material.AIR);
    }
}
