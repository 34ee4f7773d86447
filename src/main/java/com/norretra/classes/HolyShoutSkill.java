/*
 * Performs the cleric's area shout: each non-player living entity in a box reaching the configured
 * radius along every axis from the caster is knocked outward and damaged in the caster's name. Two
 * metadata tags frame the work. One sits on the caster for the whole sweep, and one sits on each
 * target only during its damage call. This lets handlers of the damage events it triggers tell
 * area and magic hits apart from ordinary ones. It then reports the hit count in debug mode and
 * always returns true.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class HolyShoutSkill implements Skill {

    @Override
    public String getId() {
        return "holy-shout";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.holy-shout.cooldown", 12);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.CLERIC;
    }

    @Override
    public boolean execute(Player player) {
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.holy-shout.radius", 6.0);
        double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.holy-shout.damage", 5.0);

        Location center = player.getLocation();

        // Efectos visuales y sonoros de hechizo sagrado
        player.getWorld().spawnParticle(Particle.FLASH, center.clone().add(0, 1.0, 0), 1);
        player.getWorld().spawnParticle(Particle.END_ROD, center.clone().add(0, 1.0, 0), 35, radius / 2.0, 0.5, radius / 2.0, 0.1);
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, center.clone().add(0, 0.5, 0), 25, radius / 2.0, 0.5, radius / 2.0, 0.2);
        
        player.getWorld().playSound(center, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1.2f, 1.6f);
        player.getWorld().playSound(center, Sound.ITEM_TRIDENT_THUNDER, 0.8f, 1.8f);

        int hitCount = 0;
        
        // Etiquetar al jugador mientras dura el golpe en área
        player.setMetadata("warriorclasses_aoe_hit", 
                new FixedMetadataValue(WarriorClasses.getInstance(), true));
        try {
            // Encontrar enemigos cercanos (cualquier LivingEntity que no sea otro jugador)
            for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
                // Other players are skipped, and the caster fails the check on the next line, so
                // only non-player living entities are hit.
                if (entity instanceof Player && !entity.equals(player)) continue;
                if (entity instanceof LivingEntity && !entity.equals(player)) {
                    LivingEntity target = (LivingEntity) entity;
                    
                    // Repelente y explosivo (empuja hacia afuera y suavemente hacia arriba)
                    Vector push = target.getLocation().toVector().subtract(center.toVector()).normalize().multiply(0.8).setY(0.35);
                    target.setVelocity(push);
                    
                    // Marca el daño como mágico mientras se aplica
                    target.setMetadata("warriorclasses_magic_damage",
                            new FixedMetadataValue(WarriorClasses.getInstance(), true));
                    try {
                        target.damage(damage, player);
                    } finally {
                        target.removeMetadata("warriorclasses_magic_damage", WarriorClasses.getInstance());
                    }

                    // Efecto de golpe
                    target.getWorld().spawnParticle(Particle.CRIT, target.getLocation().add(0, 1.0, 0), 12, 0.3, 0.3, 0.3, 0.1);
                    hitCount++;
                }
            }
        } finally {
            player.removeMetadata("warriorclasses_aoe_hit", WarriorClasses.getInstance());
        }

        boolean debug = WarriorClasses.getInstance().getConfig().getBoolean("debug", false);
        if (debug) {
            player.sendMessage("§8[§eDEBUG§8] §e¡GRITO SAGRADO! §7Afectó a §a" + hitCount + " §7enemigos a su alrededor.");
        }

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.cleric.holy-shout.used");
        return true;
    }
}
