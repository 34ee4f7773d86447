// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

/** Slots hold copies of what is put in; an empty slot reads as null. */
public class Inventory {

    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }

    /** Stand-in only: the title shown when it is open. */
    public String getTitle() { return title; }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    public ItemStack getItem(int slot) {
        return isEmpty(slots[slot]) ? null : slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = isEmpty(item) ? null : item.clone();
    }

    /** A copy of the slots, null where empty. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (isEmpty(items[i])) continue;
            int amount = items[i].getAmount();
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(items[i]) && here.getAmount() < MAX_STACK) {
                    int moved = Math.min(amount, MAX_STACK - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(amount, MAX_STACK);
                    slots[slot] = items[i].clone();
                    slots[slot].setAmount(moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
