// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

/** What an entity wears and holds; a player's hands are its inventory's hands. Empty reads as AIR. */
public class EntityEquipment {

    private final PlayerInventory inventory;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public EntityEquipment(PlayerInventory inventory) {
        this.inventory = inventory;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        if (inventory != null && slot == EquipmentSlot.HAND) return inventory.getItemInMainHand();
        if (inventory != null && slot == EquipmentSlot.OFF_HAND) return inventory.getItemInOffHand();
        // Armour is kept in this map even for a player, so it never appears in the
        // PlayerInventory's slots, unlike Bukkit, where a player's armour is part of its
        // inventory.
        ItemStack item = items.get(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (inventory != null && slot == EquipmentSlot.HAND) {
            inventory.setItemInMainHand(item);
        } else if (inventory != null && slot == EquipmentSlot.OFF_HAND) {
            inventory.setItemInOffHand(item);
        } else if (Inventory.isEmpty(item)) {
            items.remove(slot);
        } else {
            items.put(slot, item.clone());
        }
    }

    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
}
