// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.entity.Boss;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The one world. It has no blocks (all AIR) and no physics: every entity is a 0.6 x 1.8 box with
 * its feet at its location, and the queries below work on those boxes.
 */
public class World {

    private final String name;
    private final Server server;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    /** Stand-in only: puts an entity into the world (no event). */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in only: takes an entity out of the world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Stand-in only: makes a mob of that type at the location, in the world (no event). */
    public LivingEntity addMob(EntityType type, Location location) {
        if (!type.isAlive() || type == EntityType.PLAYER) throw new IllegalArgumentException("Not a mob: " + type);
        LivingEntity mob = type.isBoss() ? new Boss(type, location)
                : type.isHostile() ? new Monster(type, location) : new LivingEntity(type, location);
        addEntity(mob);
        return mob;
    }

    /** The live entities whose boxes overlap the box of half-sizes x, y, z around the location. */
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entitiesInBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z, null);
    }

    /** Stand-in only: the live entities, but one, whose boxes overlap the given box. */
    public List<Entity> entitiesInBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                      Entity except) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (e != except && !e.isDead()
                    && l.getX() + 0.3 > minX && l.getX() - 0.3 < maxX
                    && l.getY() + 1.8 > minY && l.getY() < maxY
                    && l.getZ() + 0.3 > minZ && l.getZ() - 0.3 < maxZ) {
                found.add(e);
            }
        }
        return found;
    }

    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                           Predicate<Entity> filter) {
        return rayTrace(start, direction, maxDistance, FluidCollisionMode.NEVER, true, 0, filter);
    }

    /** The nearest live entity box (grown by raySize) that the ray enters within range; blocks are all AIR. */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluids,
                                   boolean ignorePassable, double raySize, Predicate<Entity> filter) {
        Vector dir = direction.clone().normalize();
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity e : getEntities()) {
            if (e.isDead() || (filter != null && !filter.test(e))) continue;
            double distance = entryDistance(start, dir, e.getLocation(), raySize, maxDistance);
            if (distance >= 0 && distance < nearestDistance) {
                nearest = e;
                nearestDistance = distance;
            }
        }
        if (nearest == null) return null;
        return new RayTraceResult(nearest, start.toVector().add(dir.multiply(nearestDistance)));
    }

    /** Slab test of a ray against an entity box; the distance where it enters (0 inside), or -1. */
    private static double entryDistance(Location start, Vector dir, Location feet, double grow, double maxDistance) {
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {dir.getX(), dir.getY(), dir.getZ()};
        double[] low = {feet.getX() - 0.3 - grow, feet.getY() - grow, feet.getZ() - 0.3 - grow};
        double[] high = {feet.getX() + 0.3 + grow, feet.getY() + 1.8 + grow, feet.getZ() + 0.3 + grow};
        double enter = 0;
        double leave = maxDistance;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(step[axis]) < 1e-12) {
                if (origin[axis] < low[axis] || origin[axis] > high[axis]) return -1;
                continue;
            }
            double t1 = (low[axis] - origin[axis]) / step[axis];
            double t2 = (high[axis] - origin[axis]) / step[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            leave = Math.min(leave, Math.max(t1, t2));
            if (enter > leave) return -1;
        }
        return enter;
    }

    public void spawnParticle(Particle particle, Location location, int count, Object... offsetsSpeedAndData) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Stand-in only: one tick for every entity (effects and cooldowns run down, snowballs fly). */
    public void tick() {
        for (Entity entity : getEntities()) {
            entity.tick();
        }
    }
}
