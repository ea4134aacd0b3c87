// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.event.inventory;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/** getResults() is the list passed in (live). */
public class BrewEvent extends BlockEvent implements Cancellable {
    private final BrewerInventory contents;
    private final List<ItemStack> results;
    private boolean cancelled;

    public BrewEvent(Block block, BrewerInventory contents, List<ItemStack> results) {
        super(block);
        this.contents = contents;
        this.results = results;
    }

    public BrewerInventory getContents() { return contents; }
    public List<ItemStack> getResults() { return results; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
