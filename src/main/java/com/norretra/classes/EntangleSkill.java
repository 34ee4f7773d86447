/*
 * Roots one living target in the sorcerer's line of sight. Each cast reads range and duration from
 * the config, ray-traces from the eyes, then applies two potion effects plus particles and sounds
 * to the entity hit. With no hit it sends the no-target message and returns false; otherwise it
 * sends the used message and returns true.
 */
package com.norretra.classes;

import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class EntangleSkill implements Skill {

    @Override
    public String getId() {
        return "entangle";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.entangle.cooldown", 16);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    @Override
    public boolean execute(Player player) {
        double range = WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.entangle.range", 12.0);
        // Duration is in ticks, at 20 per second. The default 60 gives 3 seconds, which is the
        // durationTicks / 20.0 the debug line prints.
        int durationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.entangle.duration-ticks", 60);
        
        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection();

        // Filtro de objetivos: cualquier LivingEntity excepto el propio lanzador
        Predicate<Entity> filter = e -> e instanceof LivingEntity && !e.getUniqueId().equals(player.getUniqueId());

        // The ray stops at solid blocks, ignores fluids and passable blocks, and grows each
        // entity's box by 0.6, so a target slightly off the crosshair still counts. The filter
        // keeps the caster out, since the ray starts inside their own box.
        RayTraceResult hit = player.getWorld().rayTrace(eyeLoc, dir, range, FluidCollisionMode.NEVER, true, 0.6, filter);

        if (hit == null || hit.getHitEntity() == null || !(hit.getHitEntity() instanceof LivingEntity)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.sorcerer.entangle.no-target");
            return false;
        }

        LivingEntity target = (LivingEntity) hit.getHitEntity();

        // Aplicar Parálisis (Lentitud fuerte y salto anulado)
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, durationTicks, 6, false, true, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, durationTicks, 128, false, false, false)); // Un amplificador desbordado impide saltar

        // Efectos visuales y sonoros
        Location targetLoc = target.getLocation();
        // Particles appear 0.5 and 0.2 blocks above the target's feet, spread by the given offsets
        // on each axis.
        target.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, targetLoc.clone().add(0, 0.5, 0), 20, 0.5, 0.3, 0.5, 0.05);
        target.getWorld().spawnParticle(Particle.COMPOSTER, targetLoc.clone().add(0, 0.2, 0), 15, 0.4, 0.2, 0.4, 0.0);
        
        target.getWorld().playSound(targetLoc, Sound.BLOCK_GRASS_BREAK, 1.2f, 0.7f);
        target.getWorld().playSound(targetLoc, Sound.BLOCK_ROOTS_BREAK, 1.2f, 0.6f);
        target.getWorld().playSound(targetLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 0.8f, 1.3f);

        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            player.sendMessage("§8[§eDEBUG§8] §2Enredar (Entangle): §7Inmovilizado §e" + target.getName() + " §7por §a" + (durationTicks / 20.0) + "s");
        }

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.sorcerer.entangle.used");
        return true;
    }
}
