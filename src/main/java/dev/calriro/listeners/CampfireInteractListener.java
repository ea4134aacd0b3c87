package dev.calriro.listeners;

import dev.calriro.recipes.RecipeLoader;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps custom campfire recipes to the world filter: placing a custom recipe's input on a
 * campfire is refused in worlds where the loader is not active, as CookingBlockListener does for
 * custom smelts.
 */
public final class CampfireInteractListener implements Listener {

    private final RecipeLoader loader;

    public CampfireInteractListener(RecipeLoader loader) {
        this.loader = loader;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = e.getClickedBlock();
        if (block == null || (block.getType() != Material.CAMPFIRE && block.getType() != Material.SOUL_CAMPFIRE)) {
            return;
        }
        ItemStack item = e.getItem();
        if (item == null || loader.getCampfireRecipeKey(item.getType()) == null) return;
        if (!loader.isWorldAllowed(block.getWorld())) {
            e.setCancelled(true);
        }
    }
}
