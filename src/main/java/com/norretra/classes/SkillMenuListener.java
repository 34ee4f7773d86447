package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Clic en el menú de habilidades (/skill): prepara o quita la habilidad del slot y reabre el menú.
 */
public class SkillMenuListener implements Listener {

    @EventHandler
    public void onSkillMenuClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof SkillMenuHolder)) return;

        // Every click in this menu is cancelled, so no icon can be taken out.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile.getCurrentClass() == null) return;

        String skillId = SkillMenuGUI.getSlotMapping(profile.getCurrentClass()).get(event.getRawSlot());
        if (skillId == null) return;

        // Same checks and messages as /skill prepare and /skill unprepare.
        if (profile.getPreparedSkills().contains(skillId)) {
            WarriorClasses.getInstance().unprepareSkill(player, skillId);
        } else {
            WarriorClasses.getInstance().prepareSkill(player, skillId);
        }
        SkillMenuGUI.open(player);
    }
}
