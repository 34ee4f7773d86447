// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Projectile entity;
    private final Entity hitEntity;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() { return entity; }

    /** The entity hit, or null. */
    public Entity getHitEntity() { return hitEntity; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
