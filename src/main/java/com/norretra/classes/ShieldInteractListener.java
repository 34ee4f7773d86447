package com.norretra.classes;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Agachado + clic derecho con escudo en la mano principal usa la habilidad seleccionada.
 * SkillSelectorListener deja el escudo al bloqueo vanilla, así que este es el atajo del escudo.
 */
public class ShieldInteractListener implements Listener {

    @EventHandler
    public void onShieldInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        if (!player.isSneaking() || player.getInventory().getItemInMainHand().getType() != Material.SHIELD) return;

        String activeSkill = WarriorClasses.getInstance().getSkillRotationManager().getActiveSkill(player.getUniqueId());
        if (activeSkill != null && !activeSkill.isEmpty()) {
            WarriorClasses.getInstance().useSkill(player, activeSkill);
        }
    }
}
