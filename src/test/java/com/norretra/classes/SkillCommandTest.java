/*
 * Drives the skill command through the test server's scripted console. It checks what each player
 * sees, the player's prepared-skill list in memory and in the userdata YAML file, and the layout
 * of the 27-slot skill menu. Each test joins its own player name, picks a class and runs commands.
 * The helpers narrow the output to one player's tagged lines and read icons from the menu that
 * player has open. The tests pin the order in which prepare, unprepare and use refuse a skill, and
 * how /fl clears the slots and then prepares names one by one.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SkillCommandTest extends ServerTest {

    /**
     * Refusal for a full loadout: at the starting tier a cleric holds two prepared skills, while
     * at Tier 3 the tests fit four.
     */
    static final String FULL = "No te quedan ranuras libres. Quita primero una habilidad.";
    /**
     * Shared by unprepare and by casting a skill that is known and allowed but not in the slots.
     */
    static final String NOT_PREPARED = "Esa habilidad no está preparada. Usa /skill para preparar tus habilidades.";

    /** The lines the player saw, tagged "[Name]", "[Name actionbar]" or "[Name opens]", without the plugin prefix. */
    static List<String> said(String name, String out) {
        // Requiring "]" or a space right after the name keeps the actionbar and opens tags but
        // drops a player such as "Sm10", whose tag only starts with the same text. The method is
        // static so SkillSelectorTest can import it.
        return out.lines().filter(l -> l.startsWith("[" + name + "]") || l.startsWith("[" + name + " "))
                .map(l -> l.replace("[WarriorClasses] ", "")).toList();
    }

    private String iconName(Inventory menu, int slot) {
        // Colour codes are stripped so comparisons see plain text, including the ✔ and ★ marks.
        return ChatColor.stripColor(menu.getItem(slot).getItemMeta().getDisplayName());
    }

    private int slotOf(String player, String skillName) {
        Inventory menu = player(player).getOpenInventory();
        // Searches only the middle row, slots 10 through 16, for the first icon whose name
        // contains the skill name; orElseThrow fails the test when none matches.
        return IntStream.rangeClosed(10, 16).filter(s -> iconName(menu, s).contains(skillName)).findFirst().orElseThrow();
    }

    /**
     * Builds "name=material" strings for the middle-row icons while asserting the frame, so a
     * single call checks both the layout and the contents.
     */
    private Set<String> icons(String player) {
        Inventory menu = player(player).getOpenInventory();
        Set<String> icons = new HashSet<>();
        for (int slot = 0; slot < 27; slot++) {
            ItemStack item = menu.getItem(slot);
            // Slots 0–9 and 17–26 must be gray panes; a pane inside 10–16 is an empty position and
            // adds nothing to the set.
            if (slot < 10 || slot > 16) assertEquals(Material.GRAY_STAINED_GLASS_PANE, item.getType(), "slot " + slot);
            else if (item.getType() != Material.GRAY_STAINED_GLASS_PANE) icons.add(iconName(menu, slot) + "=" + item.getType());
        }
        return icons;
    }

    private List<String> savedSkills(String name) {
        // Reads the file from the data folder on each call, so it shows only what a save has
        // already written; the tests run a tick before reading it.
        File file = new File(dataFolder(), "userdata/" + player(name).getUniqueId() + ".yml");
        return YamlConfiguration.loadConfiguration(file).getStringList("prepared-skills");
    }

    @Test
    void skillMenuShowsTheClassSkillsInTheMiddleRowWithLockedSignatureAndPreparedLooks() {
        assertEquals(List.of("[Sm1] Aún no has elegido una clase. Usa /class para elegir una."), said("Sm1", run("join Sm1", "Sm1 /skill")));
        assertTrue(run("Sm1 /class cleric", "Sm1 /skill").contains("[Sm1 opens] Tus habilidades"));
        Inventory menu = player("Sm1").getOpenInventory();
        assertEquals(27, menu.getSize());
        assertTrue(menu.getHolder() instanceof SkillMenuHolder);
        assertEquals(Set.of("✔ Oración=ENCHANTED_BOOK", "✔ Crecimiento=ENCHANTED_BOOK", "Grito Sagrado=BOOK", "Purificar=BOOK",
                "Sabiduría=BOOK", "Resurrección [Tier 3]=GRAY_DYE"), icons("Sm1"));
        run("/warrior settier Sm1 3", "Sm1 /skill");
        assertTrue(icons("Sm1").contains("★ Resurrección [Firma Tier 3]=NETHER_STAR"), icons("Sm1").toString());
    }

    @Test
    void menuClickTogglesPreparationWithPrepareChecksReopensAndIsAlwaysCancelled() {
        run("join Mc1", "Mc1 /class cleric", "Mc1 /skill");
        int prayer = slotOf("Mc1", "Oración");
        assertEquals(List.of("[Mc1] Habilidad quitada de tus ranuras.", "[Mc1 opens] Tus habilidades"), said("Mc1", run("click Mc1 " + prayer)));
        assertEquals(List.of("growth"), profile("Mc1").getPreparedSkills());
        assertEquals(List.of("[Mc1] Habilidad preparada.", "[Mc1 opens] Tus habilidades"), said("Mc1", run("click Mc1 " + slotOf("Mc1", "Purificar"))));
        assertEquals(List.of("[Mc1] " + FULL, "[Mc1 opens] Tus habilidades"), said("Mc1", run("click Mc1 " + slotOf("Mc1", "Sabiduría"))));
        // The full refusal left wisdom out, so only growth and purify remain, in the order they
        // were prepared.
        assertEquals(List.of("growth", "purify"), profile("Mc1").getPreparedSkills());
        assertEquals(List.of(), said("Mc1", run("click Mc1 0")));
        for (int slot : new int[] {0, prayer}) {
            // A hand-built event fired through the plugin manager tests the listener directly
            // rather than the console's click command.
            InventoryClickEvent click = new InventoryClickEvent(player("Mc1"), player("Mc1").getOpenInventory(), slot);
            plugin.getServer().getPluginManager().callEvent(click);
            assertTrue(click.isCancelled(), "slot " + slot);
        }
    }

    @Test
    void prepareAcceptsTheKeywordTheIdFormsAndTheAliasAndSavesToDisk() {
        run("join Pr1", "Pr1 /class cleric", "Pr1 /skill unprepare growth", "Pr1 /skill quitar prayer", "tick");
        assertEquals(List.of("[Pr1] Habilidad preparada."), said("Pr1", run("Pr1 /skill preparar holy_shout", "tick")));
        assertEquals(List.of("holy-shout"), savedSkills("Pr1"));
        // Purify is refused silently here because both slots are taken, which is why the list
        // stops at two.
        run("Pr1 /skill PREPARE Oracion", "Pr1 /skill prepare purify", "tick");
        assertEquals(List.of("holy-shout", "prayer"), profile("Pr1").getPreparedSkills());
        assertEquals(List.of("holy-shout", "prayer"), savedSkills("Pr1"));
        // A name typed with spaces reaches the command split into several arguments.
        assertEquals(List.of("[Pr1] Habilidad quitada de tus ranuras.", "[Pr1] Habilidad preparada.", "[Pr1] Habilidad desconocida.",
                "[Pr1] ¡Una onda sagrada repele a tus enemigos!", "[Pr1 actionbar] ¡Has usado Grito Sagrado!"),
                said("Pr1", run("Pr1 /skill unprepare holy shout", "Pr1 /skill prepare grito sagrado", "Pr1 /skill prepare nope x",
                        "Pr1 /skill holy shout")));
    }

    @Test
    void prepareRefusesInOrderUnknownWrongClassTierSignatureDuplicateFull() {
        run("join Pr2", "Pr2 /class cleric");
        assertEquals(List.of("[Pr2] Uso: /skill prepare|preparar <habilidad> o /skill unprepare|quitar <habilidad>",
                "[Pr2] Habilidad desconocida.",
                "[Pr2] Esa habilidad no pertenece a tu clase.",
                "[Pr2] Necesitas alcanzar el Tier 3 para usar esta habilidad.",
                "[Pr2] Ya tienes esa habilidad preparada.",
                "[Pr2] " + FULL),
                said("Pr2", run("Pr2 /skill prepare", "Pr2 /skill prepare nope", "Pr2 /skill prepare warcry",
                        "Pr2 /skill prepare resurrection", "Pr2 /skill prepare prayer", "Pr2 /skill prepare purify")));
        run("/warrior settier Pr2 3", "Pr2 /skill prepare purify", "Pr2 /skill prepare wisdom");
        assertEquals(List.of("[Pr2] Las habilidades de firma están siempre activas y no ocupan ranura."),
                said("Pr2", run("Pr2 /skill prepare resurrection")));
        // The two defaults stay first and the new skills follow in the order prepared.
        assertEquals(List.of("prayer", "growth", "purify", "wisdom"), profile("Pr2").getPreparedSkills());
    }

    @Test
    void unprepareByKeywordFreesTheSlotSavesAndRefusesWhatIsNotPrepared() {
        run("join Un1", "Un1 /class cleric", "tick");
        assertEquals(List.of("[Un1] Habilidad quitada de tus ranuras.", "[Un1] " + NOT_PREPARED, "[Un1] " + NOT_PREPARED,
                "[Un1] Habilidad desconocida."),
                said("Un1", run("Un1 /skill quitar Oración", "Un1 /skill unprepare prayer", "Un1 /skill unprepare purify",
                        "Un1 /skill unprepare nope", "tick")));
        assertEquals(List.of("growth"), profile("Un1").getPreparedSkills());
        assertEquals(List.of("growth"), savedSkills("Un1"));
    }

    @Test
    void useRefusesInOrderThenRunsTheSkillWithAnExpertiseShortenedCooldown() {
        config("skills.cleric.prayer.cooldown", 20);
        run("join Us1", "Us1 /class cleric", "set Us1 health 10");
        profile("Us1").setWeaponExpertise(100);
        assertEquals(List.of("[Us1] Habilidad desconocida.",
                "[Us1 actionbar] Esa habilidad no pertenece a tu clase.",
                "[Us1 actionbar] Necesitas alcanzar el Tier 3 para usar esta habilidad.",
                "[Us1 actionbar] " + NOT_PREPARED,
                "[Us1 actionbar] ¡Has usado Oración!"),
                said("Us1", run("Us1 /skill nope", "Us1 /skill warcry", "Us1 /skill resurrection", "Us1 /skill purify",
                        "Us1 /skill prayer")));
        // Prayer healed from 10 to 16. With a 20 s configured cooldown and expertise 100, the
        // retry after one tick shows 12s left and heals nothing.
        assertEquals(16.0, player("Us1").getHealth(), 1e-9);
        assertEquals(List.of("[Us1 actionbar] Oración se está recargando: 12s"), said("Us1", run("tick", "Us1 /skill prayer")));
        assertEquals(16.0, player("Us1").getHealth(), 1e-9);
        // Unpreparing also blocks casting, so a skill must stay in a slot to be used.
        assertEquals(List.of("[Us1] Habilidad quitada de tus ranuras.", "[Us1 actionbar] " + NOT_PREPARED),
                said("Us1", run("Us1 /skill quitar prayer", "Us1 /skill prayer")));
        // The signature skill casts at Tier 3 without being prepared.
        assertTrue(said("Us1", run("/warrior settier Us1 3", "Us1 /skill resurrection")).contains("[Us1 actionbar] ¡Has usado Resurrección!"));
    }

    @Test
    void fastLoadoutEmptiesThenPreparesEachNameInOrderThroughPrepareChecks() {
        run("join Fl1", "Fl1 /class cleric");
        assertEquals(List.of("[Fl1] Uso: /fl <habilidad> [habilidad...] - vacía tus ranuras y prepara esas habilidades en orden."),
                said("Fl1", run("Fl1 /fl")));
        assertEquals(List.of("prayer", "growth"), profile("Fl1").getPreparedSkills());
        assertTrue(run("/fl prayer").contains("[CONSOLE] [WarriorClasses] Este comando solo lo puede usar un jugador."));
        assertEquals(List.of("[Fl1] Habilidad preparada.", "[Fl1] Habilidad desconocida.", "[Fl1] Ya tienes esa habilidad preparada.",
                "[Fl1] Esa habilidad no pertenece a tu clase.", "[Fl1] Habilidad preparada.", "[Fl1] " + FULL),
                said("Fl1", run("Fl1 /fl purify nope Purificar bash wisdom prayer")));
        assertEquals(List.of("purify", "wisdom"), profile("Fl1").getPreparedSkills());
        // Each prepare saves asynchronously; a save must not race the rest of the command.
        run("/warrior settier Fl1 3");
        // A thousand loadouts are followed by a single tick. A save racing the next command would
        // print a SEVERE report, and the file must end up holding the last loadout in order.
        String[] lines = new String[1001];
        Arrays.fill(lines, "Fl1 /fl wisdom purify holy-shout growth");
        lines[1000] = "tick";
        assertEquals(List.of(), run(lines).lines().filter(l -> l.contains("SEVERE")).toList());
        assertEquals(List.of("wisdom", "purify", "holy-shout", "growth"), savedSkills("Fl1"));
    }
}
