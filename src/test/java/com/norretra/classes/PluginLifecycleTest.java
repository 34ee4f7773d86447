/*
 * Checks that enabling the plugin writes config.yml and six language files, registers four
 * commands and 30 skills, answers class choice and placeholder requests, and that a profile
 * changed only in memory reaches the player's userdata file when the server stops.
 */
package com.norretra.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import com.norretra.classes.api.WarriorClassesAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTest {

    @Test
    void enableWritesResourcesRegistersEverythingAndDisableSavesProfiles() {
        File data = new File(serverDir, "plugins/WarriorClasses");
        assertTrue(new File(data, "config.yml").isFile());
        for (String lang : new String[] {"es", "pt-br", "de", "fr", "ru", "zh-cn"}) {
            assertTrue(new File(data, "lang/messages_" + lang + ".yml").isFile(), lang);
        }
        for (String command : new String[] {"class", "skill", "warrior", "fl"}) {
            assertNotNull(plugin.getCommand(command), command);
        }
        assertEquals(30, plugin.getSkills().size());

        String out = joinAs("Ann", "cleric");
        // Choosing a class prints the confirmation and makes the profile reachable through the
        // public API.
        assertTrue(out.contains("[Ann] [WarriorClasses] ¡Has elegido la clase Clérigo!"), out);
        assertNotNull(WarriorClassesAPI.getProfile(player("Ann").getUniqueId()));
        // The placeholder request may print several lines; the last one, stripped of its prefix,
        // is the class name.
        assertEquals("Clérigo", run("papi Ann %warriorclasses_class%").lines().reduce((a, b) -> b).orElse("").replace("[papi] ", ""));

        // Changed in memory only; disabling must write it.
        profile("Ann").setXp(77);
        console.stop();
        File saved = new File(data, "userdata/" + standin.StandInServer.offlineUuid("Ann") + ".yml");
        // The userdata file is named by the player's offline uuid, and xp read from it is the
        // in-memory 77.
        assertEquals(77, YamlConfiguration.loadConfiguration(saved).getInt("xp"));
    }
}
