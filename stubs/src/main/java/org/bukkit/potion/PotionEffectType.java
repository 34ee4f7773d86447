// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.potion;

/** Effects are kept and run out by ticks, but change nothing (no physics). */
public enum PotionEffectType {
    ABSORPTION, BLINDNESS, INVISIBILITY, JUMP_BOOST, REGENERATION, RESISTANCE, SLOWNESS, SPEED, STRENGTH, WEAKNESS
}
