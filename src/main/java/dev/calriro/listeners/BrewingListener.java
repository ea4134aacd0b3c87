package dev.calriro.listeners;

import dev.calriro.recipes.RecipeLoader;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles custom brewing recipe results.
 * <p>
 * When a brew completes, each filled bottle slot for which a custom brewing
 * recipe matches the ingredient and bottle is replaced with the custom result
 * item. Other slots are left untouched.
 */
public final class BrewingListener implements Listener {

    private final RecipeLoader loader;

    public BrewingListener(RecipeLoader loader) {
        this.loader = loader;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBrew(BrewEvent e) {
        BrewerInventory inv = e.getContents();

        ItemStack ingredientItem = inv.getIngredient();
        // With no ingredient there is nothing to match against, so all slots keep their vanilla
        // results.
        if (ingredientItem == null || ingredientItem.getType() == Material.AIR) return;

        Material ingredient = ingredientItem.getType();

        // Honour the world filter — custom brewing is disabled in disallowed worlds.
        if (!loader.isWorldAllowed(e.getBlock().getWorld())) return;

        // getResults() is the live list of items that will be set
        // into the brewing stand's bottle slots after the event completes.
        List<ItemStack> results = e.getResults();
        // Slots 0 to 2 are the bottle slots, so the loop never goes past three even if the results
        // list is longer.
        for (int i = 0; i < results.size() && i < 3; i++) {
            // The match uses the bottle as it was before brewing, read from the inventory, because
            // the results list already holds the brewed items.
            ItemStack preBrewBottle = inv.getItem(i);
            if (preBrewBottle == null) continue; // slot was already empty

            ItemStack customResult = loader.getBrewingResult(ingredient, preBrewBottle);
            if (customResult != null) {
                // Cloning keeps setAmount from changing the stack the loader returned.
                ItemStack copy = customResult.clone();
                // The custom result keeps the stack size of the bottle it replaces.
                copy.setAmount(preBrewBottle.getAmount());
                results.set(i, copy);
            }
        }
    }
}
