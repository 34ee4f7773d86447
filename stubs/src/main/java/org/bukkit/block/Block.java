// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.block;

import org.bukkit.Material;

/** The stand-in world has no blocks: every block is AIR. */
public class Block {

    public Material getType() {
        return Material.AIR;
    }
}
