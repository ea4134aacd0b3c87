package dev.calriro.listeners;

import dev.calriro.recipes.RecipeLoader;

import java.util.Set;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Cooking-related listener enforcing fuel rules, world rules and blocked
 * outputs on furnace-type blocks.
 *
 * <p><b>Fuel enforcement.</b> When a furnace burn starts in an allowed
 * world, {@link RecipeLoader#getAllowedFuels} is asked for the fuels
 * permitted for the block type and smelted input:
 * <ul>
 *   <li>If it returns {@code null}, the burn is left alone.</li>
 *   <li>Otherwise, the fuel item must appear in the returned set; if not,
 *       the burn is cancelled.</li>
 * </ul>
 *
 * <p><b>Custom recipes.</b> A {@link FurnaceSmeltEvent} whose source
 * recipe is one of ours (key in {@link RecipeLoader#getCustomKeys()}) is
 * cancelled in worlds where the loader does not apply.
 *
 * <p><b>Blocked outputs.</b> In allowed worlds, non-custom smelts whose
 * result is in {@link RecipeLoader#getBlockedOutputs()} are cancelled.
 */
public final class CookingBlockListener implements Listener {

    private final RecipeLoader loader;

    public CookingBlockListener(RecipeLoader loader) {
        this.loader = loader;
    }

    /**
     * Runs at HIGHEST priority and only if the event is not already cancelled, so earlier
     * listeners decide first.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBurn(FurnaceBurnEvent e) {
        if (!(e.getBlock().getState() instanceof Furnace furnace)) return;
        if (!loader.isWorldAllowed(e.getBlock().getWorld())) return;
        ItemStack inputItem = furnace.getInventory().getSmelting();
        if (inputItem == null || inputItem.getType() == Material.AIR) return;
        Set<String> allowedFuels = loader.getAllowedFuels(e.getBlock().getType(), inputItem.getType());
        // A null result means this furnace type and input have no fuel rule. An empty set, by
        // contrast, rejects every fuel.
        if (allowedFuels == null) return;
        // Fuels are compared by Material enum name, so the set must hold names spelled exactly
        // like the constants.
        if (!allowedFuels.contains(e.getFuel().getType().name())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSmelt(FurnaceSmeltEvent e) {
        World w = e.getBlock().getWorld();
        boolean applyHere = loader.isWorldAllowed(w);
        Recipe recipe = e.getRecipe();
        boolean isCustom = false;
        // Only keyed recipes can count as custom. Unkeyed recipes fall through to the
        // blocked-output check.
        if (recipe instanceof Keyed keyed) {
            NamespacedKey key = keyed.getKey();
            isCustom = loader.getCustomKeys().contains(key);
            if (isCustom && !applyHere) {
                e.setCancelled(true);
                return;
            }
        }
        // Blocked outputs never stop our own custom recipes. They apply only in worlds where the
        // loader is active.
        if (!isCustom && applyHere
                && loader.getBlockedOutputs().contains(e.getResult().getType())) {
            e.setCancelled(true);
        }
    }
}
