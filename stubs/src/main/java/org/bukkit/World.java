// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

public interface World {
    String getName();
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
