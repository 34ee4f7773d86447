/*
 * Builds the 54-slot class selection menu for one player and opens it. The inventory is tagged
 * with a ClassMenuHolder, filled with gray panes, and then given one icon per class at fixed
 * slots. ClassMenuListener reads those slot constants to map clicks back to classes. Icon names,
 * tier lines and descriptions come from MessageManager keys, and each icon's last lore line
 * reflects the player's current class.
 */
package com.norretra.classes;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Genera y abre el menú de selección de clase (/class).
 * Tamaño de cofre: 54 slots (6 filas).
 * Selección con 1 click y descripciones de roles.
 */
public class ClassMenuGUI {

    /**
     * Six rows of nine; both the fill loop and createInventory use it, and every slot constant
     * must stay below it.
     */
    private static final int SIZE = 54;

    // Posiciones centradas en la tercera fila (slots 18 al 26)
    public static final int SLOT_BASTION = 20;
    public static final int SLOT_BARBARIAN = 21;
    public static final int SLOT_ASSASSIN = 22;
    public static final int SLOT_SORCERER = 23;
    public static final int SLOT_CLERIC = 24;

    public static void open(Player player) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();

        // The menu is tagged with a ClassMenuHolder, which is how ClassMenuListener tells this
        // inventory apart from others; the holder receives the inventory reference right after
        // creation.
        ClassMenuHolder holder = new ClassMenuHolder();
        Inventory inventory = Bukkit.createInventory(holder, SIZE, messages.getRaw("menu.title"));
        holder.setInventory(inventory);

        // Relleno de cristal gris
        ItemStack filler = createFiller();
        // Every slot gets the filler first and the class icons overwrite five of them afterwards,
        // so these two steps must stay in this order.
        for (int i = 0; i < SIZE; i++) {
            inventory.setItem(i, filler);
        }

        // The profile is read once and passed to each icon so its lore can mark the current class.
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());

        // Clases activas
        inventory.setItem(SLOT_BASTION, createClassIcon(WarriorClass.BASTION, Material.SHIELD, true, profile));
        inventory.setItem(SLOT_BARBARIAN, createClassIcon(WarriorClass.BARBARIAN, Material.IRON_AXE, true, profile));
        inventory.setItem(SLOT_ASSASSIN, createClassIcon(WarriorClass.ASSASSIN, Material.IRON_SWORD, true, profile));
        inventory.setItem(SLOT_SORCERER, createClassIcon(WarriorClass.SORCERER, Material.BLAZE_ROD, true, profile));
        inventory.setItem(SLOT_CLERIC, createClassIcon(WarriorClass.CLERIC, Material.POTION, true, profile));

        player.openInventory(inventory);
    }

    /**
     * A single-space name keeps the pane from showing its material name on hover.
     */
    private static ItemStack createFiller() {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        return filler;
    }

    /**
     * Message keys are formed from the lowercased enum name, so BASTION reads
     * classes.bastion.display_name, tier_1 to tier_3 and description. When implemented is false,
     * the icon becomes gray dye with only the coming-soon line.
     */
    private static ItemStack createClassIcon(WarriorClass warriorClass, Material implementedMaterial, boolean implemented, PlayerClassProfile profile) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        String key = warriorClass.name().toLowerCase();

        ItemStack item = new ItemStack(implemented ? implementedMaterial : Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();

        String displayName = messages.getRaw("classes." + key + ".display_name");
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&e" + displayName));

        List<String> lore = new ArrayList<>();
        if (implemented) {
            String tier1 = messages.getRaw("classes." + key + ".tier_1");
            String tier2 = messages.getRaw("classes." + key + ".tier_2");
            String tier3 = messages.getRaw("classes." + key + ".tier_3");
            String description = messages.getRaw("classes." + key + ".description");

            lore.add(ChatColor.translateAlternateColorCodes('&', "&7" + tier1 + " &8-> &7" + tier2 + " &8-> &7" + tier3));
            lore.add("");
            lore.add(ChatColor.translateAlternateColorCodes('&', "&f" + description));

            // The chosen class shows the current marker, every class shows the click prompt while
            // none is chosen, and other classes show no extra line once one is picked.
            if (profile.getCurrentClass() == warriorClass) {
                lore.add("");
                lore.add(messages.getRaw("menu.current-marker"));
            } else if (profile.getCurrentClass() == null) {
                lore.add("");
                lore.add(ChatColor.translateAlternateColorCodes('&', "&e▶ Clic para elegir"));
            }
        } else {
            lore.add(messages.getRaw("menu.coming-soon"));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
