// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;

/** Blocks are created on demand as AIR; particles and sounds are recorded in effects(). */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();
    private final List<String> effects = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    public StandInServer getServer() { return server; }

    public synchronized StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandInBlock(this, x, y, z));
    }

    @Override public synchronized void spawnParticle(Particle particle, Location location, int count,
                                                     double offsetX, double offsetY, double offsetZ, double extra) {
        effects.add("PARTICLE " + particle.name() + " " + count);
    }

    @Override public synchronized void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.add("SOUND " + sound.name());
    }

    /** "PARTICLE NAME count" and "SOUND NAME", in order. */
    public synchronized List<String> effects() { return new ArrayList<>(effects); }

    @Override public String toString() { return "StandInWorld{" + name + "}"; }
}
