// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
