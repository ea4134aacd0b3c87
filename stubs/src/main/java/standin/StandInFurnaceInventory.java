// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;

/** Slots 0 smelting, 1 fuel, 2 result. */
public class StandInFurnaceInventory extends StandInInventory implements FurnaceInventory {
    private final Location location;

    public StandInFurnaceInventory(InventoryType type, Location location) {
        super(null, 3, "Furnace", type);
        this.location = location;
    }

    @Override public Location getLocation() { return location == null ? null : location.clone(); }
    @Override public ItemStack getSmelting() { return getItem(0); }
    public ItemStack getFuel() { return getItem(1); }
    public ItemStack getResult() { return getItem(2); }
}
