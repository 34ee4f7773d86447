/*
 * Implements an assassin skill that ray-traces from the caster's eyes to the first other living
 * entity within the configured range. It then teleports the caster 1.5 blocks behind where that
 * target faces. A successful cast adds the caster's UUID to the empowered set for 100 ticks, and
 * other code can read that flag with isEmpowered and spend it with consumeEmpowered. Cooldown,
 * range and multiplier are read from config on every call.
 */
package com.norretra.classes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ShadowStepSkill implements Skill {
    private final Set<UUID> empowered = new HashSet<>();

    @Override public String getId() { return "shadow-step"; }
    @Override public int getCooldownSeconds() { return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.shadow-step.cooldown", 15); }
    @Override public WarriorClass getRequiredClass() { return WarriorClass.ASSASSIN; }

    public double getDamageMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.assassin.shadow-step.damage-multiplier", 1.5);
    }

    public int getRangeBlocks() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.shadow-step.range", 8);
    }

    public boolean isEmpowered(UUID playerId) { return empowered.contains(playerId); }
    public void consumeEmpowered(UUID playerId) { empowered.remove(playerId); }

    @Override
    public boolean execute(Player player) {
        // Validar mano vacía obligatoriamente
        if (isHoldingWeaponOrTool(player)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.shadow-step.requires-empty-hand");
            return false;
        }

        int range = getRangeBlocks();
        // The filter skips the caster, whose own hitbox surrounds the eye origin; rayTraceEntities
        // returns null when nothing lies within range blocks.
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                range,
                entity -> entity instanceof LivingEntity && !entity.equals(player)
        );

        if (result == null || result.getHitEntity() == null) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.shadow-step.no-target");
            return false;
        }

        LivingEntity target = (LivingEntity) result.getHitEntity();

        // Calcular posición detrás del objetivo (dirección contraria hacia donde mira el objetivo)
        Vector facing = target.getLocation().getDirection().normalize();
        // Example: a target at (0, 64, 0) facing +Z has direction (0, 0, 1), so behind becomes (0,
        // 64, -1.5). The direction includes pitch, so a target looking straight down yields no
        // horizontal offset.
        Location behind = target.getLocation().clone().subtract(facing.multiply(1.5));
        // Restores the target's height, since the pitch part of facing would otherwise raise or
        // sink the destination.
        behind.setY(target.getLocation().getY());

        // Alinear dirección de cara hacia el objetivo
        behind.setDirection(target.getLocation().toVector().subtract(behind.toVector()));

        // Prevenir teletransportarse dentro de bloques sólidos
        Block feetBlock = behind.getBlock();
        // Feet and head blocks are both checked because a player stands two blocks tall.
        Block headBlock = behind.clone().add(0, 1, 0).getBlock();
        if (feetBlock.getType().isSolid() || headBlock.getType().isSolid()) {
            // Si la posición trasera está bloqueada, se pone en la posición exacta del objetivo
            behind = target.getLocation().clone();
            // Fallback facing points from the caster's current position toward the target's
            // position.
            behind.setDirection(target.getLocation().toVector().subtract(player.getLocation().toVector()));
        }

        player.teleport(behind);

        UUID playerId = player.getUniqueId();
        // The flag is set only after the teleport; the removal below fires after 100 ticks, which
        // is 5 seconds at 20 ticks per second.
        empowered.add(playerId);
        
        // 5-second expiration task for the empowered next hit
        Bukkit.getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> empowered.remove(playerId), 100L);

        return true;
    }

    /**
     * Tests the main-hand material name by suffix, such as IRON_SWORD or DIAMOND_PICKAXE, plus
     * four exact materials; _PICKAXE needs its own check because PICKAXE does not end in _AXE. AIR
     * and any other item, such as a block or food, return false.
     */
    private boolean isHoldingWeaponOrTool(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        String name = item.getType().name();
        return name.endsWith("_SWORD") || 
               name.endsWith("_AXE") || 
               name.endsWith("_PICKAXE") || 
               name.endsWith("_SHOVEL") || 
               name.endsWith("_HOE") || 
               item.getType() == Material.TRIDENT || 
               item.getType() == Material.BOW || 
               item.getType() == Material.CROSSBOW || 
               item.getType() == Material.SHIELD;
    }
}
