// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/** Slots 0-2 bottles, 3 ingredient, 4 fuel. */
public class StandInBrewerInventory extends StandInInventory implements BrewerInventory {
    private final Location location;

    public StandInBrewerInventory(Location location) {
        super(null, 5, "Brewing Stand", InventoryType.BREWING);
        this.location = location;
    }

    @Override public Location getLocation() { return location == null ? null : location.clone(); }
    @Override public ItemStack getIngredient() { return getItem(3); }
    public ItemStack getFuel() { return getItem(4); }
}
