// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS, SMITE, BANE_OF_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOTING, SWEEPING_EDGE, UNBREAKING, MENDING
}
