package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Cristal de Reasignación: el objeto que se consume para liberar la clase. Se reconoce por el
 * material y el nombre configurados en reassignment-crystal.
 */
public final class ReassignmentCrystal {

    private ReassignmentCrystal() {
    }

    public static ItemStack createCrystal() {
        return WarriorCommand.createReassignmentCrystal(1);
    }

    public static boolean isCrystal(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemStack crystal = createCrystal();
        // Compared against a freshly built crystal, so a config change applies to both sides.
        return item.getType() == crystal.getType() && item.getItemMeta().hasDisplayName()
                && item.getItemMeta().getDisplayName().equals(crystal.getItemMeta().getDisplayName());
    }

    /** Quita un cristal del inventario; false si el jugador no tenía ninguno. */
    public static boolean consumeCrystalFromInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (!isCrystal(item)) continue;
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
                inventory.setItem(slot, item);
            } else {
                inventory.setItem(slot, null);
            }
            return true;
        }
        return false;
    }
}
