// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A point with a view: yaw 0 faces +z, yaw 90 faces -x, pitch 90 looks down. Changes happen in place. */
public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector v) {
        return add(v.getX(), v.getY(), v.getZ());
    }

    public Location subtract(Vector v) {
        return add(-v.getX(), -v.getY(), -v.getZ());
    }

    /** The unit vector of the view. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double flat = Math.cos(pitchRad);
        return new Vector(-flat * Math.sin(yawRad), -Math.sin(pitchRad), flat * Math.cos(yawRad));
    }

    /** Turns the view along the vector. */
    public Location setDirection(Vector v) {
        double flat = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        if (flat == 0) {
            pitch = v.getY() > 0 ? -90f : 90f;
            return this;
        }
        double degrees = Math.toDegrees(Math.atan2(-v.getX(), v.getZ()));
        yaw = (float) ((degrees + 360) % 360);
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / flat)) + 0f;
        return this;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /**
     * Ignores the worlds, unlike Bukkit, which throws IllegalArgumentException when the two
     * locations are in different worlds or either has none.
     */
    public double distance(Location other) {
        return toVector().subtract(other.toVector()).length();
    }

    /** Every block is AIR here. */
    public Block getBlock() {
        return new Block();
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public String toString() {
        // Bukkit prints Location{world=...,x=...}; this stub prints only the coordinates, yaw and
        // pitch.
        return String.format("%.2f %.2f %.2f (yaw %.1f, pitch %.1f)", x, y, z, yaw, pitch);
    }
}
