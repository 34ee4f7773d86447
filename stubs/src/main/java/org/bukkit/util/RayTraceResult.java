// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public class RayTraceResult {

    private final Entity hitEntity;
    private final Vector hitPosition;

    public RayTraceResult(Entity hitEntity, Vector hitPosition) {
        this.hitEntity = hitEntity;
        this.hitPosition = hitPosition;
    }

    public Entity getHitEntity() { return hitEntity; }
    public Vector getHitPosition() { return hitPosition.clone(); }
}
