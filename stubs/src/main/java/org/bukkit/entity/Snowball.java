// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * At the first tick after launch it traces 60 blocks along the launch view, moves to where it hit
 * (or to the end), fires ProjectileHitEvent with the living entity hit (or none) and is removed.
 */
public class Snowball extends Projectile {

    public Snowball(Location location, LivingEntity shooter, Vector direction) {
        super(EntityType.SNOWBALL, location, shooter);
        setVelocity(direction.clone().normalize().multiply(1.5));
    }

    @Override
    public void tick() {
        if (isDead()) return;
        Vector direction = getVelocity().normalize();
        RayTraceResult hit = getWorld().rayTraceEntities(getLocation(), direction, 60,
                e -> e instanceof LivingEntity && e != getShooter());
        teleport(hit != null ? hit.getHitPosition().toLocation(getWorld()) : getLocation().add(direction.multiply(60)));
        getServer().getPluginManager().callEvent(new ProjectileHitEvent(this, hit == null ? null : hit.getHitEntity()));
        remove();
    }
}
