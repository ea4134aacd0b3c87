// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

/** 36 storage slots. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public StandInPlayerInventory() { super(null, 36, "Inventory", InventoryType.PLAYER); }
}
