package com.norretra.classes;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Marca el inventario del menú de clases para que ClassMenuListener lo reconozca. */
public class ClassMenuHolder implements InventoryHolder {

    private Inventory inventory;

    public void setInventory(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() { return inventory; }
}
