// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

/** There are no blocks (all AIR), so no fluids either; the mode changes nothing. */
public enum FluidCollisionMode {
    NEVER, SOURCE_ONLY, ALWAYS
}
