// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Player getPlayerExact(String name);

    /** Exact name first, then the online player whose name starts with the text (any case). */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    /** Never null: an online, once-seen or made-up player. */
    OfflinePlayer getOfflinePlayer(String name);

    Entity getEntity(UUID id);

    /** Stand-in only: writes one line of what the players and the console see. */
    void print(String line);

    /** Stand-in only: writes each line of the text after the prefix. */
    default void print(String prefix, String text) {
        for (String line : String.valueOf(text).split("\n")) {
            print(prefix + line);
        }
    }

    /** Stand-in only: writes an error that a real server would log, with the first frames. */
    default void report(String what, Throwable error) {
        print("[Server] SEVERE: " + what + ": " + error);
        StackTraceElement[] frames = error.getStackTrace();
        for (int i = 0; i < Math.min(6, frames.length); i++) {
            print("    at " + frames[i]);
        }
    }
}
