// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
