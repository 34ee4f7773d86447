// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** 36 slots plus the off-hand; the main hand is slot 0 and reads as AIR when empty, never null. */
public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory(Player owner) {
        super(owner, 36, owner.getName());
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return isEmpty(offHand) ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = isEmpty(item) ? null : item.clone();
    }

    @Override
    public void clear() {
        super.clear();
        offHand = null;
    }
}
