// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

/** Played effects do nothing here: nothing renders. */
public enum EntityEffect {
    HURT
}
