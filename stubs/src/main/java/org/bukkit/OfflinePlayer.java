// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    /** Whether this name has joined this server (before now or now). */
    boolean hasPlayedBefore();

    /** The online player, or null. */
    Player getPlayer();
}
