// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item entity (used by StandInPlayer.pickup). */
public class StandInItem implements Item {
    private final UUID id = UUID.randomUUID();
    private final Location location;
    private final ItemStack stack;

    public StandInItem(Location location, ItemStack stack) {
        this.location = location;
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
}
