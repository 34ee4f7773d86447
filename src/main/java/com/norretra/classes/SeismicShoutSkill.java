/*
 * Barbarian tier-3 signature skill that hits every living entity within a box of the configured
 * radius around the caster. Each one takes damage credited to the caster, gets Slowness III and is
 * thrown outward and upward. The caster carries an area-hit metadata flag only while these hits
 * are dealt. Afterwards the shockwave sounds and particles play at the caster and the used message
 * is sent.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class SeismicShoutSkill implements Skill {

    @Override
    public String getId() {
        return "seismic-shout";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.seismic-shout.cooldown", 40);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BARBARIAN;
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
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.seismic-shout.radius", 8.0);
        double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.seismic-shout.damage", 8.0);
        // Ticks, so the default 60 is 3 seconds of slowness.
        int slowDurationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.seismic-shout.slow-duration-ticks", 60);

        // Marcar los golpes de esta habilidad como daño de área
        player.setMetadata("warriorclasses_aoe_hit", new FixedMetadataValue(WarriorClasses.getInstance(), true));

        // The flag sits on the attacker rather than on each target. Because damage() fires its
        // event synchronously, handlers during the loop can see it, and finally removes it even if
        // a hit throws.
        try {
            for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
                if (entity instanceof LivingEntity) {
                    LivingEntity target = (LivingEntity) entity;

                    // Compared by UUID so the caster is never hit by their own shout.
                    if (target.getUniqueId().equals(player.getUniqueId())) continue;

                    // Damage entity
                    target.damage(damage, player);

                    // Slowness III
                    target.addPotionEffect(new PotionEffect(
                            PotionEffectType.SLOWNESS,
                            slowDurationTicks,
                            2,
                            false,
                            true,
                            true
                    ));

                    // Repel outward
                    Vector knockback = target.getLocation().toVector()
                            .subtract(player.getLocation().toVector())
                            .normalize();
                    // The direction is normalised first, so distance does not change the push, and
                    // Y is then overwritten, so any height difference is ignored. Example: a
                    // target due east gives (1,0,0), then (1,0.45,0), then ×1.3 gives
                    // (1.3,0.585,0).
                    knockback.setY(0.45); // Throw upwards a bit
                    knockback.multiply(1.3); // Fuerza de repulsión
                    // setVelocity replaces the target's current motion instead of adding to it.
                    target.setVelocity(knockback);

                    // Dirt particles on the target
                    target.getWorld().spawnParticle(Particle.BLOCK, target.getLocation().add(0, 0.5, 0), 15, 0.3, 0.3, 0.3, Material.DIRT.createBlockData());
                }
            }
        } finally {
            player.removeMetadata("warriorclasses_aoe_hit", WarriorClasses.getInstance());
        }

        // Seismic shockwave effects centered at player
        Location loc = player.getLocation();
        player.getWorld().playSound(loc, Sound.ENTITY_WARDEN_SONIC_BOOM, 1.4f, 0.85f);
        player.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.7f);
        
        // add() moves loc itself, so the sonic boom on the next line also spawns half a block up.
        player.getWorld().spawnParticle(Particle.EXPLOSION, loc.add(0, 0.5, 0), 3);
        player.getWorld().spawnParticle(Particle.SONIC_BOOM, loc, 2);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.seismic-shout.used");
        // Always true, even when nobody was in range.
        return true;
    }
}
