/*
 * Guards the reassignment crystal with a two-click confirmation. The first main-hand right-click
 * with the crystal opens a 10-second window for that player and sends a warning. A second click
 * inside the window runs the same reset path as the command. Windows are deadlines in a concurrent
 * map keyed by player UUID and are dropped when the player quits.
 */
package com.norretra.classes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Escucha el uso del Cristal de Reasignación.
 * Implementa protocolo de seguridad de doble confirmación (10 segundos de ventana).
 */
public class ReassignmentCrystalListener implements Listener {

    private final Map<UUID, Long> pendingConfirmations = new ConcurrentHashMap<>();

    @EventHandler(priority = EventPriority.HIGH)
    public void onCrystalUse(PlayerInteractEvent event) {
        // Prevenir disparo doble en la mano alternativa
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Left clicks and physical actions never count toward confirmation.
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (!ReassignmentCrystal.isCrystal(item)) return;

        // Cancelar la interacción normal del ítem
        event.setCancelled(true);

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Cancelling happens before the timing check, so the crystal's normal use is blocked on
        // both the warning click and the confirming click.
        long now = System.currentTimeMillis();

        // Verificar ventana de seguridad de 10 segundos
        if (pendingConfirmations.containsKey(uuid)) {
            long expireTime = pendingConfirmations.get(uuid);
            // Example: a first click at t stores t+10000. A click at t+9000 confirms, while one at
            // t+12000 is past the deadline and falls through to open a new window with a new
            // warning.
            if (now <= expireTime) {
                // CONFIRMADO: ejecutar reasignación
                pendingConfirmations.remove(uuid);
                
                // Reutilizar el flujo de reinicio del comando
                WarriorClassCommand.handleReset(player, new String[]{"reset"}, WarriorClasses.getInstance().getMessageManager());
                // The entry is removed before the reset, so any later click starts a new warning
                // rather than another reset.
                return;
            }
        }

        // Abrir ventana de confirmación de 10 segundos
        pendingConfirmations.put(uuid, now + 10000L);

        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        String warningMsg = messages.getRaw("admin.reset-confirm");
        // Uses built-in text when the key is absent or getRaw hands back the key itself.
        if (warningMsg == null || warningMsg.equals("admin.reset-confirm")) {
            warningMsg = "&c¡ATENCIÓN! &7Estás a punto de consumir tu Cristal y abandonar tu clase.\n" +
                         "&7Haz &eclic derecho de nuevo &7en los próximos 10 segundos para confirmar.";
        }

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + warningMsg));
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f); // aviso con sonido grave
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping the window on quit means a rejoining player always gets the warning again
        // before any reset.
        pendingConfirmations.remove(event.getPlayer().getUniqueId());
    }
}
