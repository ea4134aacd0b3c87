// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends BlockEvent implements Cancellable {
    private final ItemStack source;
    /**
     * Final here with no setter, whereas Bukkit lets listeners replace the result through
     * setResult.
     */
    private final ItemStack result;
    private final CookingRecipe<?> recipe;
    private boolean cancelled;

    public FurnaceSmeltEvent(Block block, ItemStack source, ItemStack result, CookingRecipe<?> recipe) {
        super(block);
        this.source = source;
        this.result = result;
        this.recipe = recipe;
    }

    public ItemStack getSource() { return source; }
    public ItemStack getResult() { return result; }
    public CookingRecipe<?> getRecipe() { return recipe; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
