// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.block.data;

/** A block state; nothing here has blocks, so it only carries through particle calls. */
public class BlockData {
}
