/*
 * Tier 3 signature sorcerer skill that starts a repeating task when cast, pulsing area damage and
 * slowness around the spot where the caster stood. Radius, per-pulse damage and pulse count are
 * read from config once at cast time, so a storm already running keeps those values. During each
 * pulse the caster carries an AOE marker and each victim carries a magic-damage marker only around
 * its damage call. Finally blocks remove both markers.
 */
package com.norretra.classes;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class ArcaneStormSkill implements Skill {
    @Override
    public String getId() {
        return "arcane-storm";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.arcane-storm.cooldown", 50);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    @Override
    public int getRequiredTier() {
        return 3;
    }

    @Override
    public boolean isSignature() {
        return true;
    }

    @Override
    public boolean execute(Player player) {
        // The storm stays anchored at this cast position even if the caster moves afterwards.
        Location center = player.getLocation();
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.arcane-storm.radius", 8.0);
        double tickDamage = WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.arcane-storm.pulse-damage", 3.5);
        int pulses = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.arcane-storm.total-pulses", 6);

        center.getWorld().playSound(center, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.7f);
        center.getWorld().playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.2f, 1.4f);

        // Iniciar el ciclo de la tormenta usando BukkitRunnable
        new BukkitRunnable() {
            // Counts pulses fired so far. With the default of 6 pulses every 10 ticks, pulses land
            // at ticks 0, 10, 20, 30, 40 and 50, and the run at tick 60 cancels the task.
            int currentPulse = 0;

            @Override
            public void run() {
                // The task stops once every pulse has fired or the caster goes offline. A pulse
                // count of 0 or less cancels on the first run, before any damage.
                if (currentPulse >= pulses || !player.isOnline()) {
                    cancel();
                    return;
                }

                currentPulse++;
                // Cloning keeps the half-block offset off center, which the entity search below
                // still uses unshifted.
                Location currentLoc = center.clone().add(0, 0.5, 0);

                // 1. Partículas y sonidos visuales por pulso
                currentLoc.getWorld().playSound(currentLoc, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.5f);
                
                currentLoc.getWorld().spawnParticle(Particle.DRAGON_BREATH, currentLoc, 40, radius * 0.6, 0.5, radius * 0.6, 0.05);
                currentLoc.getWorld().spawnParticle(Particle.ENCHANT, currentLoc, 60, radius * 0.8, 1.0, radius * 0.8, 0.1);
                currentLoc.getWorld().spawnParticle(Particle.WITCH, currentLoc, 25, radius * 0.5, 0.5, radius * 0.5, 0.05);

                // 2. Efectos de área (Daño y ralentización)
                player.setMetadata("warriorclasses_aoe_hit", new FixedMetadataValue(WarriorClasses.getInstance(), true));
                // The caster's AOE marker is set just before this try and removed in its finally
                // block, so the marker exists only while this pulse deals damage, even if a damage
                // call throws.
                try {
                    // The search is a box extending radius on each axis, not a sphere. With radius
                    // 8 it covers a 16 by 16 by 16 block cube, so corners reach farther than 8
                    // blocks.
                    Collection<Entity> nearby = center.getWorld().getNearbyEntities(center, radius, radius, radius);
                    for (Entity entity : nearby) {
                        // Only the caster is excluded, by UUID. Any other living entity, including
                        // other players, is hit.
                        if (entity instanceof LivingEntity target && !target.getUniqueId().equals(player.getUniqueId())) {
                            target.setMetadata("warriorclasses_magic_damage", new FixedMetadataValue(WarriorClasses.getInstance(), true));
                            // The finally block clears the victim's magic-damage marker even when
                            // the damage call throws.
                            try {
                                target.damage(tickDamage, player);
                            } finally {
                                target.removeMetadata("warriorclasses_magic_damage", WarriorClasses.getInstance());
                            }
                            // Slowness II (amplifier 1) for 30 ticks outlasts the 10-tick pulse
                            // interval, so the slow stays on while targets remain in range.
                            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 30, 1, false, true, true));
                            target.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, target.getLocation().add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.1);
                        }
                    }
                } finally {
                    player.removeMetadata("warriorclasses_aoe_hit", WarriorClasses.getInstance());
                }
            }
        }.runTaskTimer(WarriorClasses.getInstance(), 0L, 10L); // Un pulso cada medio segundo (10 ticks)

        // The first pulse runs on a later tick, so this message reaches the player before any
        // damage is dealt.
        WarriorClasses.getInstance().getMessageManager().send(player, "skills.sorcerer.arcane-storm.used");
        return true;
    }
}
