/*
 * Defines the Bastion's tier-3 signature war-cry skill. When the skill is executed, it reads its
 * duration and radius from config and buffs the caster with Resistance II and Strength I. It then
 * gives Resistance II to every other player within the radius, tells each of them who buffed them,
 * and plays horn and growl sounds with flame and sonic-boom effects.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Bastión — Grito de Guerra. Habilidad distintiva (requiere T3).
 *
 * Utilidad, no daño: concede Resistencia II + Fuerza I al lanzador y Resistencia II
 * a los demás jugadores cercanos durante la duración configurada.
 */
public class WarcrySkill implements Skill {

    @Override
    public String getId() { return "warcry"; }

    @Override
    public int getCooldownSeconds() {
        // The cooldown comes from config and defaults to 45 seconds.
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.warcry.cooldown", 45);
    }

    @Override
    public WarriorClass getRequiredClass() { return WarriorClass.BASTION; }

    @Override
    public int getRequiredTier() { return 3; }

    @Override
    public boolean isSignature() { return true; }

    @Override
    public boolean execute(Player player) {
        // The default of 120 ticks lasts 6 seconds at 20 ticks per second.
        int durationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.warcry.duration-ticks", 120);
        // Each axis of the search box extends this distance from the player, so a radius of 10
        // scans a 20×20×20 box.
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.bastion.warcry.radius", 10.0);

        // The amplifier counts from zero, so 1 gives Resistance II and 0 on the next line gives
        // Strength I.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, durationTicks, 1, false, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, durationTicks, 0, false, true, true));

        for (Entity nearby : player.getNearbyEntities(radius, radius, radius)) {
            // Skips non-players and the caster, so the caster does not receive an ally message.
            if (!(nearby instanceof Player ally) || ally.getUniqueId().equals(player.getUniqueId())) continue;
            ally.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, durationTicks, 1, false, true, true));
            WarriorClasses.getInstance().getMessageManager().send(ally, "skills.bastion.warcry.ally-buffed",
                    "%player%", player.getName());
        }

        Location loc = player.getLocation();
        player.getWorld().playSound(loc, Sound.EVENT_RAID_HORN, 1.5f, 0.9f);
        player.getWorld().playSound(loc, Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 1.2f);
        // Location.add changes loc itself, so the sonic boom on the next line also appears one
        // block up.
        player.getWorld().spawnParticle(Particle.FLAME, loc.add(0, 1, 0), 40, 0.5, 0.5, 0.5, 0.1);
        player.getWorld().spawnParticle(Particle.SONIC_BOOM, loc, 1);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.warcry.used");
        return true;
    }
}
