// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
