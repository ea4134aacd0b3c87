// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import standin.StandInWorld;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    /**
     * This works only for a StandInWorld, because any other World fails the cast here, whereas
     * Bukkit asks the world itself.
     */
    public Block getBlock() {
        return ((StandInWorld) world).getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override public Location clone() { return new Location(world, x, y, z); }
    /**
     * No yaw or pitch is kept, unlike in Bukkit's Location, whose equality also compares them.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(l.world, world) && l.x == x && l.y == y && l.z == z;
    }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
