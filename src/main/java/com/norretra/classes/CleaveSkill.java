/*
 * Barbarian skill that strikes every other living entity in a frontal cone around the player while
 * an axe is held. Cooldown, radius and damage are read from the plugin config on each call. While
 * the hits are applied, the player carries a temporary metadata marker. Each target takes damage,
 * a small knockback and a sweep particle, and the skill then plays front-facing effects and sounds
 * and sends the used message.
 */
package com.norretra.classes;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class CleaveSkill implements Skill {

    @Override
    public String getId() {
        return "cleave";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.cleave.cooldown", 14);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BARBARIAN;
    }

    @Override
    public boolean execute(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        // A missing main-hand stack passes a null material to isAxe, which then decides the
        // result.
        Material mat = mainHand != null ? mainHand.getType() : null;

        if (!CrushingBlowSkill.isAxe(mat)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.axe-required");
            return false;
        }

        // Defaults are a 4-block radius and 6 damage per target.
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.cleave.radius", 4.0);
        double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.cleave.damage", 6.0);

        Location eyeLoc = player.getEyeLocation();
        Vector playerDirection = eyeLoc.getDirection().normalize();

        // The arguments are half-sizes of a box, so this collects roughly a cube of side 2 *
        // radius; the distance check below trims it to a sphere, so an entity 3.5 blocks along
        // both x and z is in the box but about 4.95 away and is skipped.
        List<Entity> nearby = player.getNearbyEntities(radius, radius, radius);
        int hitCount = 0;

        // Mark the player while the area damage is applied
        player.setMetadata("warriorclasses_aoe_hit", new FixedMetadataValue(WarriorClasses.getInstance(), true));

        // The marker is removed in finally, so it is gone even if a damage call throws.
        try {
            for (Entity entity : nearby) {
                if (entity instanceof LivingEntity && !entity.equals(player)) {
                    LivingEntity target = (LivingEntity) entity;

                    // The aim point is one block above the target's feet, measured from the
                    // player's eyes; both vectors are unit length, so the dot product is the
                    // cosine of the angle between them.
                    Vector toTarget = target.getLocation().add(0, 1.0, 0).toVector().subtract(eyeLoc.toVector()).normalize();
                    double dot = playerDirection.dot(toTarget);

                    // Only hit targets within roughly 75 degrees of the look direction (dot > 0.25)
                    if (dot > 0.25 && player.getLocation().distance(target.getLocation()) <= radius) {
                        target.damage(damage, player);

                        // Add slight knockback to feel the cleave
                        Vector knockback = toTarget.clone().multiply(0.5).setY(0.15);
                        target.setVelocity(target.getVelocity().add(knockback));

                        target.getWorld().spawnParticle(Particle.SWEEP_ATTACK, target.getLocation().add(0, 1.0, 0), 2);
                        // The count feeds only the debug message.
                        hitCount++;
                    }
                }
            }
        } finally {
            player.removeMetadata("warriorclasses_aoe_hit", WarriorClasses.getInstance());
        }

        // Efecto visual frontal
        Location frontLoc = eyeLoc.clone().add(playerDirection.clone().multiply(1.5));
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, frontLoc, 5, 0.5, 0.2, 0.5, 0.0);
        player.getWorld().spawnParticle(Particle.CRIT, frontLoc, 10, 0.4, 0.4, 0.4, 0.1);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.2f, 0.8f);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_AXE_SCRAPE, 1.0f, 0.9f);

        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            player.sendMessage("§8[§eDEBUG§8] §6Hendedura (Cleave): §7Impactó a §e" + hitCount + " §7enemigos por §c" + damage + " §7de daño.");
        }

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.cleave.used");
        // Returns true whenever an axe was held, whatever the hit count.
        return true;
    }
}
