// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Marks the Wither and the Ender Dragon. */
public class Boss extends Monster {

    public Boss(EntityType type, Location location) {
        super(type, location);
    }
}
