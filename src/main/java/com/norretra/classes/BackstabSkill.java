/*
 * Assassin skill that arms the player for an empowered strike instead of dealing damage itself.
 * execute adds the player's UUID to the empowered set, plays arming effects and sends a message.
 * It also schedules an expiry 120 ticks (6 seconds) later. The set can be queried with isEmpowered
 * and cleared with consumeEmpowered, and the behind and front multipliers come from config,
 * defaulting to 2.2 and 1.2.
 */
package com.norretra.classes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class BackstabSkill implements Skill {
    /**
     * Holds armed players by UUID for every player sharing this skill instance. Because it is a
     * set, arming twice leaves a single entry.
     */
    private final Set<UUID> empowered = new HashSet<>();

    @Override
    public String getId() {
        return "backstab";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.backstab.cooldown", 14);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.ASSASSIN;
    }

    public double getBehindMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.assassin.backstab.behind-multiplier", 2.2);
    }

    public double getFrontMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.assassin.backstab.front-multiplier", 1.2);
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
        empowered.add(playerId);
        // Sonidos y partículas de preparación rápida
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_CHAIN, 1.0f, 1.5f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.8f, 1.8f);
        player.getWorld().spawnParticle(Particle.ENCHANTED_HIT, player.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.1);
        // Enviar mensaje desde archivo
        WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.backstab.armed");
        // The expiry runs 120 ticks, or 6 seconds, after arming.
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> {
            // remove returns true only if the UUID was still present, so the debug notice is
            // skipped when consumeEmpowered already cleared it.
            if (empowered.remove(playerId)) {
                if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
                    player.sendMessage("§8[§eDEBUG§8] §7La preparación de §5Apuñalar (Backstab) §7ha expirado.");
                }
            }
        }, 120L);
        return true;
    }
}
