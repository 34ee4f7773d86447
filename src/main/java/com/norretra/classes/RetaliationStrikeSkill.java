/*
 * Bastion skill with two timed states per player. arm() opens a 5-second ready window, and
 * executing during it swaps that for an empowered flag that lasts until consumeEmpowered clears it
 * or 10 seconds pass. Both states live in a map and a set on this instance. Scheduled tasks remove
 * them when they lapse.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Contraataque del Bastion. Tras armarse queda "preparado" durante 5s;
 * usarla en ese período deja potenciado el siguiente golpe según el multiplicador de daño configurado.
 */
public class RetaliationStrikeSkill implements Skill {

    // Almacena quién está preparado para contraatacar y hasta qué milisegundo vence
    private final Map<UUID, Long> readyUntil = new HashMap<>();
    // Almacena quién tiene el contraataque potenciado pendiente de usar
    private final Set<UUID> empowered = new HashSet<>();

    @Override
    public String getId() {
        return "retaliation-strike";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.retaliation-strike.cooldown", 15);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BASTION;
    }

    /**
     * Read from config on each call, default 1.8. This class never applies it itself.
     */
    public double getDamageMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.bastion.retaliation-strike.damage-multiplier", 1.8);
    }

    public boolean isReady(UUID playerId) {
        Long until = readyUntil.get(playerId);
        // The comparison is strict, so at exactly the deadline the player is no longer ready.
        return until != null && until > System.currentTimeMillis();
    }

    public void arm(UUID playerId) {
        // Example: arming at t=0 stores 5000. Executing at 3000 succeeds, while at 5000 or later
        // it fails with the not-ready message.
        long expireTime = System.currentTimeMillis() + 5000L; // 5 segundos
        readyUntil.put(playerId, expireTime);
        
        // Tarea programada para quitar la carga de venganza tras la expiración de 5s
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> {
            Long current = readyUntil.get(playerId);
            // Only an entry that has actually expired is removed. Re-arming within the 5 seconds
            // stores a later deadline, and the earlier task leaves it in place.
            if (current != null && current <= System.currentTimeMillis()) {
                readyUntil.remove(playerId);
            }
        }, 100L); // 5 segundos = 100 ticks
    }

    public boolean isEmpowered(UUID playerId) {
        return empowered.contains(playerId);
    }

    public void consumeEmpowered(UUID playerId) {
        empowered.remove(playerId);
    }

    @Override
    public boolean execute(Player player) {
        UUID playerId = player.getUniqueId();

        // Solo se puede usar mientras esté preparado
        if (!isReady(playerId)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.retaliation-strike.not-ready");
            // False reports that the use did not go through, leaving both states unchanged.
            return false;
        }

        // Pasar estado de "listo para contraatacar" a "potenciado/empoderado"
        readyUntil.remove(playerId);
        // Clearing the ready state first means one arming yields at most one empowerment.
        empowered.add(playerId);

        // Tarea programada para limpiar la bonificación si no se usó
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> {
            // Removes the flag after 200 ticks whether or not the empowered hit was used.
            empowered.remove(playerId);
        }, 200L); // 10 segundos = 200 ticks

        return true;
    }
}
