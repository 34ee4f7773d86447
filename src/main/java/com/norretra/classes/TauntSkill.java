/*
 * Bastion skill that forces every Monster near the player to target them, gives the player
 * Resistance I, then plays sounds, particles and a message. Radius, resistance length and cooldown
 * come from config, with defaults of 10 blocks, 60 ticks and 18 seconds.
 */
package com.norretra.classes;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class TauntSkill implements Skill {

    @Override
    public String getId() {
        return "taunt";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.taunt.cooldown", 18);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BASTION;
    }

    @Override
    public boolean execute(Player player) {
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.bastion.taunt.radius", 10.0);
        // Resistance is given in ticks, so the default 60 lasts 3 seconds.
        int resistanceTicks = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.taunt.resistance-ticks", 60);

        Location playerLoc = player.getLocation();
        // getNearbyEntities takes half-extents, so the search area is a box, 20 blocks wide by
        // default, not a sphere.
        List<Entity> nearby = player.getNearbyEntities(radius, radius, radius);

        // Taunt nearby monsters
        for (Entity entity : nearby) {
            // Only Monster entities are retargeted; players and other entities in range are
            // skipped.
            if (entity instanceof Monster monster) {
                monster.setTarget(player);
                monster.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, monster.getLocation().add(0, 1.5, 0), 4, 0.2, 0.2, 0.2, 0);
            }
        }

        // Apply resistance to bastion
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, resistanceTicks, 0, false, true, true));

        // Visual effects
        player.getWorld().playSound(playerLoc, Sound.EVENT_RAID_HORN, 1.2f, 1.2f);
        player.getWorld().playSound(playerLoc, Sound.ENTITY_WARDEN_ROAR, 0.6f, 1.4f);
        // clone keeps playerLoc unchanged, because Location.add changes the object it is called
        // on.
        player.getWorld().spawnParticle(Particle.SONIC_BOOM, playerLoc.clone().add(0, 1, 0), 1);
        player.getWorld().spawnParticle(Particle.WARPED_SPORE, playerLoc.clone().add(0, 1, 0), 30, 1.5, 0.5, 1.5, 0.05);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.taunt.used");
        // Always reports success, even when no monsters were nearby.
        return true;
    }
}
