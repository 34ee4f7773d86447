// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** Who clicks in an inventory; here always a Player. */
public abstract class HumanEntity extends LivingEntity {

    protected HumanEntity(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }
}
