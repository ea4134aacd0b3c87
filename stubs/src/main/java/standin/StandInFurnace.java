// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.InventoryType;

/** FURNACE, BLAST_FURNACE or SMOKER. */
public class StandInFurnace extends StandInBlockState implements Furnace {
    private final StandInFurnaceInventory inventory;

    StandInFurnace(StandInBlock block, InventoryType type) {
        super(block);
        inventory = new StandInFurnaceInventory(type, block.getLocation());
    }

    @Override public StandInFurnaceInventory getInventory() { return inventory; }
}
