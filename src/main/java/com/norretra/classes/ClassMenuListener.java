/*
 * Handles clicks in the class menu and lets a player without a class pick one. A click is matched
 * to a class by comparing its raw slot with ClassMenuGUI's slot constants, and a player who
 * already has a class only gets a message. A valid pick updates and saves the profile and fires a
 * WarriorClassChangeEvent. It then makes sure the player holds the skill selector item, sends the
 * result messages and reopens the menu.
 */
package com.norretra.classes;

import com.norretra.classes.api.events.WarriorClassChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Selección de clase de 1 click con validación y mensajes detallados con rangos.
 */
public class ClassMenuListener implements Listener {

    @EventHandler
    public void onClassMenuClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Only the class menu is handled, identified by the holder type set in ClassMenuGUI.open.
        if (!(holder instanceof ClassMenuHolder)) return;

        // The click is cancelled before any other check, so no item can be taken from or placed
        // into the menu, even on filler or empty slots.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Raw slots 0 to 53 belong to the menu, so the slot constants match only the menu's own
        // icons and never the player's inventory below.
        int slot = event.getRawSlot();
        WarriorClass selectedClass = null;

        if (slot == ClassMenuGUI.SLOT_BASTION) selectedClass = WarriorClass.BASTION;
        else if (slot == ClassMenuGUI.SLOT_BARBARIAN) selectedClass = WarriorClass.BARBARIAN;
        else if (slot == ClassMenuGUI.SLOT_ASSASSIN) selectedClass = WarriorClass.ASSASSIN;
        else if (slot == ClassMenuGUI.SLOT_SORCERER) selectedClass = WarriorClass.SORCERER;
        else if (slot == ClassMenuGUI.SLOT_CLERIC) selectedClass = WarriorClass.CLERIC;

        if (selectedClass == null) return;

        ProfileManager profileManager = WarriorClasses.getInstance().getProfileManager();
        PlayerClassProfile profile = profileManager.getProfile(player.getUniqueId());
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        String displayName = messages.getClassDisplayName(selectedClass);

        // Once chosen, a class is locked from this menu: picking it again shows the current-class
        // message, picking another shows the already-has-class message, and neither changes the
        // profile.
        if (profile.getCurrentClass() != null) {
            if (profile.getCurrentClass() == selectedClass) {
                messages.send(player, "class.current", "%class%", displayName);
            } else {
                messages.send(player, "class.already-has-class");
            }
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
            return;
        }

        // Always null here, because any set class returned above; it is passed as the old class of
        // the change event.
        WarriorClass oldClass = profile.getCurrentClass();
        profile.setCurrentClass(selectedClass);
        profile.restoreClassMastery(selectedClass);
        // Mastery for the new class is restored before XP is reset to 0 and default skills are
        // applied, and the profile is saved before the event fires or any message is sent.
        profile.setXp(0);

        // Asignar configuración predeterminada de habilidades
        WarriorClassCommand.applyDefaultSkills(profile, selectedClass);

        profileManager.saveProfile(profile);

        // Disparar evento público de cambio de clase
        Bukkit.getPluginManager().callEvent(
                new WarriorClassChangeEvent(
                        player,
                        WarriorProfileAdapter.toApiClass(oldClass),
                        WarriorProfileAdapter.toApiClass(selectedClass)
                )
        );

        // Entregar el item selector de builds si no lo tiene
        ensurePlayerItems(player);

        messages.send(player, "class.chosen-success", "%class%", displayName);

        // Si el jugador ya tenía un rango superior, informarle del título recuperado
        if (profile.getTier() > 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    messages.getRaw("prefix") + "&a¡Has retomado tu rango alcanzado de &b" + profile.getTierTitle() + "&a!"));
        }

        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);

        // Reabrir el menú para reflejar el estado actualizado y la marca actual
        ClassMenuGUI.open(player);
    }

    /**
     * Scans every slot for a selector item and adds one only when none is found; empty slots come
     * back as null and are skipped.
     */
    private void ensurePlayerItems(Player player) {
        boolean hasSelector = false;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && SkillSelectorListener.isSelectorItem(item)) {
                hasSelector = true;
            }
        }
        if (!hasSelector) {
            player.getInventory().addItem(SkillSelectorListener.createSelectorItem());
        }
    }
}
