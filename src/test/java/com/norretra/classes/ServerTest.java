package com.norretra.classes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Base of the plugin tests: a fresh stand-in server in a temporary folder, with the plugin loaded
 * from plugin.yml and enabled, driven by console lines (the same lines a person types).
 */
abstract class ServerTest {

    @TempDir
    File serverDir;

    Console console;
    WarriorClasses plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() {
        console = new Console(serverDir, new PrintStream(out, true, StandardCharsets.UTF_8));
        plugin = (WarriorClasses) console.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        console.stop();
    }

    /** Stops the server and starts a new one on the same folder, as a restart does. */
    void restart() {
        console.stop();
        startServer();
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            console.execute(line);
        }
        return new String(out.toByteArray(), from, out.size() - from, StandardCharsets.UTF_8);
    }

    /** Joins the player and picks the class with /class. */
    String joinAs(String name, String warriorClass) {
        return run("join " + name, name + " /class " + warriorClass);
    }

    File dataFolder() {
        return plugin.getDataFolder();
    }

    Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    LivingEntity entity(String id) {
        return console.entity(id);
    }

    PlayerClassProfile profile(String name) {
        return plugin.getProfileManager().getProfile(player(name).getUniqueId());
    }

    /** Sets a config value in memory; the plugin reads config at use. */
    void config(String path, Object value) {
        plugin.getConfig().set(path, value);
    }
}
