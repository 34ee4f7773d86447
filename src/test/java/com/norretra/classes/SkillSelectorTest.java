/*
 * Checks the compass skill selector: clicks cycle the selected skill, and a right click with
 * another held item casts it. It also checks that the selector cannot be dropped or lost on death,
 * and that a sneaking right click with a shield casts. Three tests choose the class by clicking
 * slot 24 of the /class menu, which leaves Oración and Crecimiento prepared.
 */
package com.norretra.classes;

import static com.norretra.classes.SkillCommandTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;

class SkillSelectorTest extends ServerTest {

    /**
     * The inventory line expected for the selector: slot 0, one compass with its display name.
     */
    static final String SELECTOR = "0: COMPASS x1 \"Selector de Habilidades\"";

    @Test
    void anySelectorClickRotatesThroughThePreparedSkillsAndAnEmptySlot() throws IOException {
        run("join Se1", "Se1 /class", "click Se1 24");
        // Right and left clicks both step forward through growth, no skill and prayer, so the
        // cycle has an empty choice between skills.
        assertEquals(List.of("[Se1 actionbar] Habilidad seleccionada: Crecimiento", "[Se1 actionbar] Ninguna habilidad seleccionada",
                "[Se1 actionbar] Habilidad seleccionada: Oración"),
                said("Se1", run("use Se1 right", "use Se1 left", "use Se1 right")));
        // Without the item-name message the selector keeps its built-in name and still counts.
        Path lang = new File(dataFolder(), "lang/messages_es.yml").toPath();
        // (?m) lets ^ match each line start, so only the two-space-indented item-name entry is
        // deleted before the reload.
        Files.writeString(lang, Files.readString(lang).replaceAll("(?m)^  item-name: .*\n", ""));
        plugin.getMessageManager().reload();
        assertEquals(List.of("[Se1 actionbar] Habilidad seleccionada: Crecimiento"), said("Se1", run("use Se1 right")));
    }

    @Test
    void rightClickWithAnOrdinaryItemCastsTheSelectedSkill() {
        run("join Se2", "Se2 /class", "click Se2 24", "use Se2 right");
        // A right click holding bread casts nothing, and neither does a left click with a stick;
        // only the following right click with the stick casts.
        assertEquals(List.of(), said("Se2", run("hold Se2 BREAD", "use Se2 right", "hold Se2 STICK", "use Se2 left")));
        assertEquals(List.of("[Se2 actionbar] ¡Has usado Crecimiento!"), said("Se2", run("use Se2 right")));
    }

    @Test
    void selectorCannotBeDroppedIsLeftOutOfDeathDropsAndReturnsFiveTicksAfterRespawn() {
        run("join Se3", "Se3 /class", "click Se3 24");
        assertEquals(List.of("[Se3] [WarriorClasses] No puedes tirar tu Selector de Habilidades."),
                run("drop Se3").lines().filter(l -> l.startsWith("[Se3]")).toList());
        assertTrue(run("inv Se3").contains(SELECTOR));
        List<Material> drops = new ArrayList<>();
        plugin.getServer().getPluginManager().registerEvents(new Listener() {
            // MONITOR runs after the other priorities, so the list records the drops as the plugin
            // finally left them.
            @EventHandler(priority = EventPriority.MONITOR)
            public void onDeath(PlayerDeathEvent event) {
                event.getDrops().forEach(item -> drops.add(item.getType()));
            }
        }, plugin);
        run("give Se3 STICK", "set Se3 health 0");
        // Only the stick drops, so the selector was kept out of the death drops.
        assertEquals(List.of(Material.STICK), drops);
        // Four ticks after respawning the inventory is still empty; the selector comes back on the
        // fifth tick.
        assertTrue(run("respawn Se3", "tick 4", "inv Se3").contains("[inv Se3] empty"));
        assertTrue(run("tick", "inv Se3").contains(SELECTOR));
    }

    @Test
    void sneakingRightClickWithAShieldCastsTheSelectedSkillAndNotWithoutSneaking() {
        run("join Sh1", "Sh1 /class cleric", "hold Sh1 SHIELD");
        // Neither a right click without sneaking nor a sneaking left click casts.
        assertEquals(List.of(), said("Sh1", run("use Sh1 right", "sneak Sh1 on", "use Sh1 left")));
        assertEquals(List.of("[Sh1 actionbar] ¡Has usado Oración!"), said("Sh1", run("use Sh1 right")));
    }
}
