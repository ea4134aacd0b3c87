/*
 * Runs a plugin-driven brewing cycle on brewing stands. Ingredient clicks are handled at LOW
 * priority: this code moves recognized ingredients into slot 3 itself and cancels the click.
 * MONITOR handlers for clicks, drags and hopper moves schedule a one-tick-delayed evaluate.
 * Evaluate checks the world, the ingredient, that some bottle has a recipe result, and the fuel,
 * then startBrewing registers a repeating task for that location. The task writes its countdown
 * into the stand each tick; at zero, completeBrewing converts matching bottles, consumes one
 * ingredient and one fuel charge, and resyncs viewers. The active map is the shared state: it
 * holds one task per brewing stand location, removed through cancelAt and emptied by shutdown.
 */
package dev.calriro.listeners;

import dev.calriro.recipes.RecipeLoader;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Custom brewing-stand engine with its own ingredient placement and
 * brewing countdown.
 *
 * <p><b>Inventory rules:</b> items that {@link RecipeLoader} reports as
 * brewing ingredients can be placed into slot 3 (ingredient) by cursor
 * click or shift-click.
 *
 * <p><b>Timing:</b> the brew duration is set by {@link #BREW_DURATION_TICKS};
 * a per-stand task overwrites the stand's brewing timer every tick with
 * its own countdown and completes the brew when it reaches zero.
 */
public final class BrewingManager implements Listener {

    /**
     * The timer task decrements once per run, so this is both the initial stand timer and the
     * number of task runs before completion.
     */
    private static final int BREW_DURATION_TICKS = 400;  // 20 seconds
    /**
     * Charges granted when evaluate takes one blaze powder from slot 4 for a stand at zero fuel;
     * each completed brew removes one charge.
     */
    private static final int FUEL_USES_PER_BLAZE_POWDER = 20; // vanilla charge

    /**
     * Diagnostic switch. When {@code true}, every brewing-stand event
     * boundary emits an INFO line via {@link #debug(String)} that
     * names the stage, the recipe-lookup inputs, and the
     * before/after state of each relevant inventory slot. Toggle this
     * to {@code true}, rebuild, reproduce an issue, then revert.
     */
    private static final boolean DEBUG = false;

    /**
     * Logs only when DEBUG is set and a plugin was supplied, since the plugin's logger is the
     * output.
     */
    private void debug(String msg) {
        if (DEBUG && plugin != null) {
            plugin.getLogger().info("[brewing-debug] " + msg);
        }
    }

    private final Plugin plugin;
    private final RecipeLoader loader;
    /**
     * Keyed by block location; an entry means a countdown task owns that stand. Evaluate refuses
     * to start while a key is present, so every path that ends a brew must go through cancelAt or
     * the stand can never brew again.
     */
    private final Map<Location, BukkitTask> active = new HashMap<>();

    public BrewingManager(Plugin plugin, RecipeLoader loader) {
        this.plugin = plugin;
        this.loader = loader;
    }

    /**
     * Cancels every countdown without completing it; the stands keep whatever brewing time the
     * last tick wrote.
     */
    public void shutdown() {
        active.values().forEach(BukkitTask::cancel);
        active.clear();
    }

    // === Inventory-rule enforcement ===

    /**
     * Runs at <code>{@link EventPriority#LOW}</code> so ingredient placement is
     * handled before later listeners see the click.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onIngredientPlacement(InventoryClickEvent e) {
        // getInventory is the top inventory of the view, so this runs for any click while a
        // brewing stand UI is open, including clicks in the player's own inventory.
        if (!(e.getInventory() instanceof BrewerInventory bi)) return;
        int rawSlot = e.getRawSlot();
        // Raw slots below the brewer's size belong to the stand; anything at or above it is the
        // player's inventory, which the shift-click branch relies on.
        int topSize = bi.getSize();

        if (rawSlot == 3) {
            placeIngredientFromCursor(e, bi);
            return;
        }

        if (rawSlot >= topSize && e.isShiftClick()) {
            shiftClickIntoIngredient(e, bi);
        }
    }

    /**
     * Reproduces pickup and place behaviour for slot 3, but only for materials the loader accepts.
     * Merge example: slot holds 60 with max 64 and the cursor holds 10, so canAdd is 4, toAdd is
     * 4, the slot becomes 64 and the cursor keeps 6.
     */
    private void placeIngredientFromCursor(InventoryClickEvent e, BrewerInventory bi) {
        ItemStack cursor = e.getCursor();
        if (cursor == null || cursor.getType() == Material.AIR) return;
        if (!loader.isBrewingIngredient(cursor.getType())) return;

        ClickType click = e.getClick();
        ItemStack existing = bi.getItem(3);
        boolean changed = false;

        // A shift-left click on slot 3 itself is treated exactly like a left click.
        if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT) {
            if (existing == null || existing.getType() == Material.AIR) {
                // The clone keeps the slot and the cursor from sharing one ItemStack object.
                bi.setItem(3, cursor.clone());
                e.getView().setCursor(null);
                changed = true;
            } else if (existing.isSimilar(cursor)) {
                int canAdd = existing.getMaxStackSize() - existing.getAmount();
                int toAdd = Math.min(cursor.getAmount(), canAdd);
                if (toAdd > 0) {
                    existing.setAmount(existing.getAmount() + toAdd);
                    bi.setItem(3, existing);
                    ItemStack leftover = cursor.clone();
                    leftover.setAmount(cursor.getAmount() - toAdd);
                    // A zero-amount leftover becomes an empty cursor rather than a stack of 0.
                    e.getView().setCursor(leftover.getAmount() > 0 ? leftover : null);
                    changed = true;
                }
            } else {
                // Different ingredient types: swap.
                ItemStack newCursor = existing.clone();
                bi.setItem(3, cursor.clone());
                e.getView().setCursor(newCursor);
                changed = true;
            }
        } else if (click == ClickType.RIGHT) {
            if (existing == null || existing.getType() == Material.AIR) {
                ItemStack one = cursor.clone();
                one.setAmount(1);
                bi.setItem(3, one);
                ItemStack leftover = cursor.clone();
                leftover.setAmount(cursor.getAmount() - 1);
                e.getView().setCursor(leftover.getAmount() > 0 ? leftover : null);
                changed = true;
            } else if (existing.isSimilar(cursor)
                    && existing.getAmount() < existing.getMaxStackSize()) {
                existing.setAmount(existing.getAmount() + 1);
                bi.setItem(3, existing);
                ItemStack leftover = cursor.clone();
                leftover.setAmount(cursor.getAmount() - 1);
                e.getView().setCursor(leftover.getAmount() > 0 ? leftover : null);
                changed = true;
            }
            // Otherwise: stack is full or different — the click is left to vanilla.
        }

        // Cancel only when the slots were written here; otherwise the vanilla click would apply on
        // top. Unhandled clicks, such as other click types or a full stack, pass through
        // uncancelled.
        if (changed) {
            e.setCancelled(true);
            // Needed explicitly because onClick ignores cancelled events, so a cancelled click
            // would never trigger evaluation.
            scheduleEvaluate(bi);
        }
    }

    /**
     * Moves the whole clicked stack into an empty slot 3, or fills a similar stack up to its max
     * and leaves the rest behind. Example: clicking 64 when the slot holds 20 of the same item
     * adds 44 and leaves 20 in the clicked slot.
     */
    private void shiftClickIntoIngredient(InventoryClickEvent e, BrewerInventory bi) {
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        if (!loader.isBrewingIngredient(clicked.getType())) return;

        ItemStack existing = bi.getItem(3);
        if (existing == null || existing.getType() == Material.AIR) {
            e.setCancelled(true);
            bi.setItem(3, clicked.clone());
            e.setCurrentItem(null);
            scheduleEvaluate(bi);
        } else if (existing.isSimilar(clicked)
                && existing.getAmount() < existing.getMaxStackSize()) {
            int canAdd = existing.getMaxStackSize() - existing.getAmount();
            int toAdd = Math.min(clicked.getAmount(), canAdd);
            if (toAdd <= 0) return;
            e.setCancelled(true);
            existing.setAmount(existing.getAmount() + toAdd);
            bi.setItem(3, existing);
            ItemStack remaining = clicked.clone();
            remaining.setAmount(clicked.getAmount() - toAdd);
            e.setCurrentItem(remaining.getAmount() > 0 ? remaining : null);
            scheduleEvaluate(bi);
        }
    }

    // === Re-evaluation triggers ===

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        // Covers clicks that went through uncancelled; their slot changes land after the event,
        // which is why evaluation is delayed a tick.
        if (e.getInventory() instanceof BrewerInventory bi) {
            scheduleEvaluate(bi);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory() instanceof BrewerInventory bi) {
            scheduleEvaluate(bi);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperMove(InventoryMoveItemEvent e) {
        if (e.getDestination() instanceof BrewerInventory bi) {
            scheduleEvaluate(bi);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        // Frees the location so the map does not hold a task for a stand that no longer exists.
        if (e.getBlock().getType() == Material.BREWING_STAND) {
            cancelAt(e.getBlock().getLocation());
        }
    }

    /**
     * A null location means the inventory has no block, so it never brews. Several events can
     * queue evaluations, but the first one that starts a brew adds to active synchronously,
     * turning later ones into no-ops.
     */
    private void scheduleEvaluate(BrewerInventory bi) {
        Location loc = bi.getLocation();
        if (loc == null) return;
        Bukkit.getScheduler().runTaskLater(plugin, () -> evaluate(bi, loc), 1L);
    }

    private void evaluate(BrewerInventory inv, Location loc) {
        if (active.containsKey(loc)) {
            debug("evaluate: already brewing at " + loc);
            return;
        }
        if (loc.getWorld() == null || !loader.isWorldAllowed(loc.getWorld())) return;

        ItemStack ingredient = inv.getItem(3);
        if (ingredient == null || ingredient.getType() == Material.AIR) {
            debug("evaluate: no ingredient at " + loc);
            return;
        }
        // One bottle with a recipe is enough to start; completeBrewing converts every bottle that
        // matches at the end.
        if (!hasMatchingBottle(inv, ingredient.getType())) {
            debug("evaluate: no matching bottle for " + ingredient.getType());
            return;
        }

        // Checked against the block itself, since the inventory reference could outlive the stand.
        BlockState state = loc.getBlock().getState();
        if (!(state instanceof BrewingStand stand)) return;

        // Make sure vanilla isn't already running — defensive.
        if (stand.getBrewingTime() > 0) {
            debug("evaluate: vanilla already brewing");
            return;
        }

        // Verify fuel; consume one blaze powder if the stand has no charges.
        if (stand.getFuelLevel() <= 0) {
            ItemStack fuel = inv.getItem(4);
            if (fuel == null || fuel.getType() != Material.BLAZE_POWDER
                    || fuel.getAmount() <= 0) {
                debug("evaluate: no fuel");
                return;
            }
            stand.setFuelLevel(FUEL_USES_PER_BLAZE_POWDER);
            stand.update();
            // The count is lowered on a copy and written back with setItem, after update(), which
            // restores the slots the snapshot captured. At an amount of 0 the slot is cleared
            // instead of holding an empty stack.
            ItemStack newFuel = fuel.clone();
            newFuel.setAmount(newFuel.getAmount() - 1);
            inv.setItem(4, newFuel.getAmount() <= 0 ? null : newFuel);
        }

        debug("evaluate: starting brew of " + ingredient.getType() + " at " + loc);
        startBrewing(loc, inv);
    }

    private boolean hasMatchingBottle(BrewerInventory inv, Material ingredient) {
        for (int i = 0; i < 3; i++) {
            ItemStack bottle = inv.getItem(i);
            if (bottle == null) continue;
            // Describe the bottle for the debug output.
            String bottleSummary = bottle.getType() + "/"
                + (bottle.getItemMeta() instanceof PotionMeta pm
                    ? (pm.getBasePotionType() != null ? pm.getBasePotionType().name() : "no-base-type")
                    : "not-a-potion");
            // A non-null result from the loader is the only test for a matching bottle.
            if (loader.getBrewingResult(ingredient, bottle) != null) {
                debug("match: slot " + i + " bottle=" + bottleSummary
                        + " matches ingredient=" + ingredient);
                return true;
            } else {
                debug("no-match: slot " + i + " bottle=" + bottleSummary
                        + " has no recipe for ingredient=" + ingredient);
            }
        }
        return false;
    }

    private void startBrewing(Location loc, BrewerInventory inv) {
        // Put the stand into the running state; the task below overwrites
        // its timer every tick with our own countdown.
        if (!(loc.getBlock().getState() instanceof BrewingStand initial)) return;
        // Writing the timer and calling update marks the stand as brewing before the first task
        // run.
        initial.setBrewingTime(BREW_DURATION_TICKS);
        initial.update();

        // A one-element array lets the lambda change the count, since captured locals must be
        // effectively final.
        int[] ticksLeft = { BREW_DURATION_TICKS };
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Decrementing first means 400 runs bring the count from 400 to 0. The task starts one
            // tick after scheduling and repeats every tick, so completion comes 400 ticks after
            // the start.
            ticksLeft[0]--;
            BlockState bs = loc.getBlock().getState();
            // If the block was replaced, the countdown is dropped and no bottles are converted.
            if (!(bs instanceof BrewingStand current)) {
                debug("task: block at " + loc + " is no longer a brewing stand, cancelling");
                cancelAt(loc);
                return;
            }
            // The stored timer is clamped at zero so it never goes negative.
            current.setBrewingTime(Math.max(0, ticksLeft[0]));
            current.update();
            if (ticksLeft[0] <= 0) {
                // Completion runs before cancelAt frees the location. No evaluation is scheduled
                // here, so the next brew waits for another click, drag or hopper move.
                completeBrewing(loc, inv);
                cancelAt(loc);
            }
        }, 1L, 1L);
        active.put(loc, task);
    }

    private void completeBrewing(Location loc, BrewerInventory inv) {
        // Use the non-snapshot state so the writes below go straight to the block.
        BlockState bs = loc.getBlock().getState(false);
        if (!(bs instanceof BrewingStand stand)) {
            debug("complete: block is no longer a brewing stand");
            return;
        }

        // Work on the inventory of the live state rather than the reference
        // captured when the brew started.
        BrewerInventory live = stand.getInventory();
        boolean sameRef = (live == inv);
        debug("complete: inv ref same as live=" + sameRef);

        ItemStack ingredient = live.getItem(3);
        if (ingredient == null || ingredient.getType() == Material.AIR) {
            debug("complete: ingredient slot is empty");
            return;
        }
        Material ingMat = ingredient.getType();

        boolean anyBrewed = false;
        // Bottles are converted independently; a non-matching bottle stays as it was, and a
        // converted one keeps its stack amount.
        for (int i = 0; i < 3; i++) {
            ItemStack bottle = live.getItem(i);
            if (bottle == null || bottle.getType() == Material.AIR) continue;
            String bottleSummary = bottle.getType() + "/"
                + (bottle.getItemMeta() instanceof PotionMeta pm
                    ? (pm.getBasePotionType() != null ? pm.getBasePotionType().name() : "no-base-type")
                    : "not-a-potion");
            ItemStack result = loader.getBrewingResult(ingMat, bottle);
            if (result == null) {
                debug("complete: slot " + i + " bottle=" + bottleSummary
                        + " did not match any recipe for ingredient=" + ingMat);
                continue;
            }
            debug("complete: slot " + i + " bottle=" + bottleSummary
                    + " matched, replacing with " + result.getType());
            ItemStack copy = result.clone();
            copy.setAmount(bottle.getAmount());
            live.setItem(i, copy);
            // Verify what is now in the slot.
            ItemStack readBack = live.getItem(i);
            debug("complete: slot " + i + " after setItem reads: "
                    + (readBack == null ? "null"
                        : readBack.getType() + "/" + (readBack.getItemMeta() instanceof PotionMeta rpm
                            ? (rpm.getBasePotionType() != null ? rpm.getBasePotionType().name() : "no-base-type")
                            : "not-a-potion")));
            anyBrewed = true;
        }

        // When nothing matched, the ingredient and fuel are left untouched.
        if (!anyBrewed) {
            debug("complete: no bottles matched any recipe, bailing");
            return;
        }

        ItemStack newIngredient = ingredient.clone();
        newIngredient.setAmount(newIngredient.getAmount() - 1);
        // One ingredient is consumed per brew regardless of how many bottles converted; a count of
        // 3 becomes 2, and a count of 1 clears the slot.
        live.setItem(3, newIngredient.getAmount() <= 0 ? null : newIngredient);
        ItemStack readBackIng = live.getItem(3);
        debug("complete: slot 3 (ingredient) after consume reads: "
                + (readBackIng == null ? "null"
                    : readBackIng.getType() + " x" + readBackIng.getAmount()));

        // Fuel is floored at zero, and the timer is reset so the stand no longer shows as brewing.
        stand.setFuelLevel(Math.max(0, stand.getFuelLevel() - 1));
        stand.setBrewingTime(0);

        // Verify the live state from a fresh look after the writes.
        BlockState verifyBs = loc.getBlock().getState(false);
        if (verifyBs instanceof BrewingStand verify) {
            BrewerInventory verifyInv = verify.getInventory();
            ItemStack vs0 = verifyInv.getItem(0);
            ItemStack vs3 = verifyInv.getItem(3);
            debug("complete: verify slot 0="
                    + (vs0 == null ? "null"
                        : vs0.getType() + "/" + (vs0.getItemMeta() instanceof PotionMeta vp
                            ? (vp.getBasePotionType() != null ? vp.getBasePotionType().name() : "no-base-type")
                            : "not-a-potion"))
                    + " slot 3="
                    + (vs3 == null ? "null" : vs3.getType() + "x" + vs3.getAmount()));
        }

        // Resync every viewer's open UI with the new slot contents.
        int refreshed = 0;
        // Only players are resynced; other viewers are skipped and are not counted in refreshed.
        for (HumanEntity viewer : live.getViewers()) {
            if (viewer instanceof Player p) {
                // Set every brewer slot explicitly on the open view before
                // asking the client to refresh its inventory.
                InventoryView view = p.getOpenInventory();
                if (view.getTopInventory() instanceof BrewerInventory) {
                    // Slots 0 to 4 are the three bottles, the ingredient and the fuel.
                    for (int slot = 0; slot < 5; slot++) {
                        view.setItem(slot, live.getItem(slot));
                    }
                }
                p.updateInventory();
                refreshed++;
            }
        }
        if (loc.getWorld() != null) {
            // The sound plays only after at least one bottle was converted, since earlier returns
            // skip it.
            loc.getWorld().playSound(loc, Sound.BLOCK_BREWING_STAND_BREW, 1f, 1f);
        }
        debug("complete: brewed " + ingMat + " at " + loc + " (viewers refreshed: " + refreshed + ")");
    }

    /**
     * Does nothing when no task is registered. It is also called from inside the task, where
     * cancel stops any later runs.
     */
    private void cancelAt(Location loc) {
        BukkitTask t = active.remove(loc);
        if (t != null) t.cancel();
    }
}
