// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** A 0.6 x 1.8 box with its feet at its location; no physics moves it. */
public class Entity {

    private final EntityType type;
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private int freezeTicks;
    private boolean fromSpawner;
    private boolean removed;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(EntityType type, UUID uniqueId, Location location) {
        this.type = type;
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uniqueId; }
    public World getWorld() { return location.getWorld(); }
    public Server getServer() { return getWorld().getServer(); }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return location.clone(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /** The custom name, else the type as words ("Wither Skeleton"). */
    public String getName() {
        if (customName != null) return customName;
        StringBuilder name = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public int getFreezeTicks() { return freezeTicks; }
    public void setFreezeTicks(int ticks) { freezeTicks = ticks; }
    public boolean fromMobSpawner() { return fromSpawner; }

    /** Stand-in only: marks the entity as made by a mob spawner. */
    public void setFromMobSpawner(boolean value) { fromSpawner = value; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isDead() { return removed; }
    public boolean isValid() { return !isDead(); }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    /** Live entities whose boxes overlap this one's box grown by x, y, z; not this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().entitiesInBox(location.getX() - 0.3 - x, location.getY() - y, location.getZ() - 0.3 - z,
                location.getX() + 0.3 + x, location.getY() + 1.8 + y, location.getZ() + 0.3 + z, this);
    }

    /** One value per plugin and key; a new one from the same plugin replaces the old. */
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values == null) return;
        values.removeIf(v -> v.getOwningPlugin() == owner);
        if (values.isEmpty()) metadata.remove(key);
    }

    /** Stand-in only: the metadata keys set now. */
    public List<String> getMetadataKeys() {
        return new ArrayList<>(metadata.keySet());
    }

    public void playEffect(EntityEffect effect) {
    }

    /** Stand-in only: what happens to this entity in one server tick. */
    public void tick() {
    }

    @Override
    public String toString() {
        return getName();
    }
}
