/*
 * Bastion shield bash that requires a shield in either hand. It ray-traces up to 3.5 blocks from
 * the eyes for the first living entity other than the caster, then damages, slows and knocks back
 * that target. A target player who is blocking also has shields put on a 3-second cooldown. The
 * method returns true only when a target was hit, while a missing shield or an empty trace sends a
 * message and returns false.
 */
package com.norretra.classes;

import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BashSkill implements Skill {
    @Override
    public String getId() {
        return "bash";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.bash.cooldown", 12);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BASTION;
    }

    @Override
    public boolean execute(Player player) {
        // 1. Validar que tenga un escudo equipado
        boolean hasShield = false;
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        
        // A shield in either the main hand or the off hand passes the check, and the null checks
        // guard each item before its type is read.
        if ((mainHand != null && mainHand.getType() == Material.SHIELD) || 
            (offHand != null && offHand.getType() == Material.SHIELD)) {
            hasShield = true;
        }

        if (!hasShield) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.bash.no-shield");
            return false;
        }

        // 2. Buscar entidad en vista/cercanía (rango 3.5 bloques)
        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection();
        // The filter skips the caster and anything that is not a living entity, so the trace never
        // stops on dropped items or the player's own hitbox.
        Predicate<Entity> filter = entity -> entity instanceof LivingEntity && !entity.getUniqueId().equals(player.getUniqueId());
        
        // The trace runs up to 3.5 blocks, ignores fluids and passable blocks, and uses a 0.6 ray
        // size that widens entity hitboxes so near misses still connect. A solid block closer than
        // an entity ends the trace at the block.
        RayTraceResult hit = player.getWorld().rayTrace(eyeLoc, dir, 3.5, FluidCollisionMode.NEVER, true, 0.6, filter);
        
        // A block hit returns a result with no entity, so it falls through to the no-target
        // message.
        if (hit != null && hit.getHitEntity() != null && hit.getHitEntity() instanceof LivingEntity) {
            LivingEntity target = (LivingEntity) hit.getHitEntity();
            
            double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.bastion.bash.damage", 3.0);
            int slowDurationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.bash.slow-ticks", 40);

            // 3. Aplicar daño y ralentización
            target.damage(damage, player);
            // Amplifier 2 is Slowness III, and the default of 40 ticks lasts 2 seconds.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slowDurationTicks, 2, false, true, true));
            
            // Aplicar un leve lanzamiento hacia arriba y atrás (knockback)
            target.setVelocity(dir.clone().normalize().multiply(0.8).setY(0.25));

            // Si el objetivo es un jugador bloqueando con escudo, se le pone el escudo en enfriamiento
            if (target instanceof Player targetPlayer && targetPlayer.isBlocking()) {
                targetPlayer.setCooldown(Material.SHIELD, 60); // 3 segundos de enfriamiento de escudo
                targetPlayer.playSound(targetPlayer.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 0.8f);
            }

            // 4. Efectos visuales y auditivos de impacto (Metálico y sordo)
            Location hitLoc = target.getLocation().add(0, 1, 0);
            player.getWorld().spawnParticle(Particle.CRIT, hitLoc, 15, 0.3, 0.3, 0.3, 0.1);
            player.getWorld().spawnParticle(Particle.EXPLOSION, hitLoc, 1);
            player.getWorld().playSound(hitLoc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.0f, 0.9f);
            player.getWorld().playSound(hitLoc, Sound.ITEM_SHIELD_BLOCK, 1.2f, 0.7f);

            WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.bash.used");
            return true;
        }

        // The method reaches this point when the trace found nothing, hit a block first, or
        // returned no living entity.
        WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.bash.no-target");
        return false;
    }
}
