/*
 * Enforces per-recipe rules and a global output filter at each stage of crafting. onPrepare clears
 * the previewed result, onCraft cancels the real craft, and the click and drag handlers guard
 * result-slot pickups. Every handler computes one world flag from the loader. Where the flag is
 * true, configured blocked outputs are stripped; where it is false, the plugin's own custom
 * recipes are stripped instead. Permission, cooldown and max-craft rules come from RecipeData,
 * counters from CooldownManager, and only onCraft records a craft.
 */
package dev.calriro.listeners;

import dev.calriro.data.CooldownManager;
import dev.calriro.recipes.RecipeData;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.util.ColorUtil;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;

/**
 * Per-recipe feature enforcement + global blocked-output guard.
 * <p>
 * Checks are layered in priority order:
 * <ol>
 *   <li>Blocked outputs from config — stripped in worlds where the filter applies.</li>
 *   <li>World filter — custom recipes are stripped in disallowed worlds.</li>
 *   <li>Per-recipe permission, cooldown, and max-craft limits.</li>
 *   <li>Shift-click protection for recipes with a cooldown or max-craft limit.</li>
 *   <li>Per-recipe sound and particle effects on successful craft.</li>
 * </ol>
 */
public final class BlockCraftListener implements Listener {

    // Fallback messages when per-recipe messages are not configured.
    private static final String WORLD_BLOCKED_MSG        = ColorUtil.colorize("&cThis custom recipe is not available in this world.");
    /**
     * Sent when a shift-click is refused. Unlike the other refusals, the result is left in place,
     * so a plain click can still craft.
     */
    private static final String SHIFT_CLICK_MSG          = ColorUtil.colorize("&7Shift-click is disabled for this recipe. Craft one at a time.");
    private static final String DEFAULT_PERM_MSG         = ColorUtil.colorize("&cYou don't have permission to craft this.");
    /**
     * Kept uncoloured because %remaining% is substituted first and the whole string is colourised
     * when sent, the same path a per-recipe cooldown message takes.
     */
    private static final String DEFAULT_CD_TEMPLATE      = "&cYou must wait &e%remaining%s &cbefore crafting this again.";
    private static final String DEFAULT_MAX_MSG          = ColorUtil.colorize("&cYou have reached the maximum crafts for this recipe.");

    private final RecipeLoader loader;
    private final CooldownManager cooldownManager;
    /**
     * Colourised once at construction from the loader's deny message; %item% is replaced with the
     * blocked Material name when sent.
     */
    private final String denyMsg;

    public BlockCraftListener(Plugin plugin, RecipeLoader loader, CooldownManager cooldownManager) {
        this.loader          = loader;
        this.cooldownManager = cooldownManager;
        this.denyMsg         = ColorUtil.colorize(loader.getDenyMessage());
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private boolean worldAllowed(World w) {
        return loader.isWorldAllowed(w);
    }

    private boolean isOurRecipe(Recipe r) {
        // Only Keyed recipes whose key is in the loader's custom key set count as the plugin's;
        // every other recipe returns false.
        return r instanceof Keyed k && loader.getCustomKeys().contains(k.getKey());
    }

    private NamespacedKey getRecipeKey(Recipe r) {
        return r instanceof Keyed k ? k.getKey() : null;
    }

    // ── PrepareItemCraftEvent ────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrepare(PrepareItemCraftEvent e) {
        // Only clears the previewed result: it sends no message and records nothing, leaving
        // feedback to onCraft. A null result means no recipe matched, so there is nothing to
        // filter.
        CraftingInventory inv = e.getInventory();
        ItemStack res = inv.getResult();
        if (res == null) return;

        World w = inv.getLocation() != null ? inv.getLocation().getWorld() : null;
        boolean applyHere = worldAllowed(w);

        // Global filter — blocked-output never reaches the player's result slot.
        if (applyHere && loader.getBlockedOutputs().contains(res.getType())) {
            inv.setResult(null);
            return;
        }

        // World filter — custom recipe leaking into a disallowed world.
        Recipe recipe = inv.getRecipe();
        // The same flag works the other way here: where it is false, blocked outputs pass but
        // custom recipes are hidden.
        if (!applyHere && isOurRecipe(recipe)) {
            inv.setResult(null);
            return;
        }

        NamespacedKey key = getRecipeKey(recipe);
        if (key == null) return;

        if (!(e.getView().getPlayer() instanceof Player player)) return;

        RecipeData data = loader.getRecipeData(key);
        if (data == null) return;

        if (data.hasPermission() && !player.hasPermission(data.permission())) {
            inv.setResult(null);
            return;
        }

        // Counters are keyed by the key part of the NamespacedKey without its namespace, the same
        // string the placeholders take after their prefix.
        String recipeKeyStr = data.key().getKey();

        // Example: with a 60-second cooldown and 15 seconds remaining, the preview stays empty
        // until the manager reports 0.
        if (data.hasCooldown()) {
            int remaining = cooldownManager.getRemainingCooldown(
                    player.getUniqueId(), recipeKeyStr, data.cooldownSeconds());
            if (remaining > 0) {
                inv.setResult(null);
                return;
            }
        }

        if (data.hasMaxCrafts()) {
            if (cooldownManager.hasReachedMax(player.getUniqueId(), recipeKeyStr, data.maxCrafts())) {
                inv.setResult(null);
            }
        }
    }

    // ── CraftItemEvent ────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent e) {
        // Checks run in a fixed order: blocked output, world filter, permission, cooldown, max
        // crafts, then shift-click. Only a craft that passes them all is recorded, so refused
        // attempts never advance a cooldown or count.
        Recipe r = e.getRecipe();
        if (r == null) return;

        World w = e.getInventory().getLocation() != null ? e.getInventory().getLocation().getWorld() : null;
        boolean applyHere = worldAllowed(w);
        // Taken from the recipe's declared result, not from the inventory slot.
        Material out = r.getResult().getType();

        // Global filter — blocked outputs in worlds where the filter applies.
        if (applyHere && loader.getBlockedOutputs().contains(out)) {
            // Each refusal in this handler cancels the event, empties the result slot, messages
            // the player and closes the inventory. Non-player clickers get only the first two.
            e.setCancelled(true);
            e.getInventory().setResult(null);
            if (e.getWhoClicked() instanceof Player player) {
                player.sendMessage(denyMsg.replace("%item%", out.name()));
                player.closeInventory();
            }
            return;
        }

        // World filter — custom recipe in a disallowed world.
        if (!applyHere && isOurRecipe(r)) {
            e.setCancelled(true);
            e.getInventory().setResult(null);
            if (e.getWhoClicked() instanceof Player player) {
                player.sendMessage(WORLD_BLOCKED_MSG);
                player.closeInventory();
            }
            return;
        }

        NamespacedKey key = getRecipeKey(r);
        if (key == null) return;
        if (!(e.getWhoClicked() instanceof Player player)) return;

        RecipeData data = loader.getRecipeData(key);
        if (data == null) return;

        String recipeKeyStr = data.key().getKey();

        // Permission check
        if (data.hasPermission() && !player.hasPermission(data.permission())) {
            e.setCancelled(true);
            e.getInventory().setResult(null);
            player.sendMessage(data.permissionDenyMessage() != null
                    ? ColorUtil.colorize(data.permissionDenyMessage())
                    : DEFAULT_PERM_MSG);
            player.closeInventory();
            return;
        }

        // Cooldown check
        if (data.hasCooldown()) {
            int remaining = cooldownManager.getRemainingCooldown(
                    player.getUniqueId(), recipeKeyStr, data.cooldownSeconds());
            if (remaining > 0) {
                e.setCancelled(true);
                e.getInventory().setResult(null);
                // Example: a cooldown message of "&cWait %remaining%s" with 12 seconds left
                // becomes "&cWait 12s" before colourising.
                String template = data.cooldownMessage() != null
                        ? data.cooldownMessage() : DEFAULT_CD_TEMPLATE;
                player.sendMessage(ColorUtil.colorize(
                        template.replace("%remaining%", String.valueOf(remaining))));
                player.closeInventory();
                return;
            }
        }

        // Max crafts check
        if (data.hasMaxCrafts()) {
            if (cooldownManager.hasReachedMax(player.getUniqueId(), recipeKeyStr, data.maxCrafts())) {
                e.setCancelled(true);
                e.getInventory().setResult(null);
                player.sendMessage(data.maxCraftsMessage() != null
                        ? ColorUtil.colorize(data.maxCraftsMessage())
                        : DEFAULT_MAX_MSG);
                player.closeInventory();
                return;
            }
        }

        // Shift-click guard when cooldown or max-crafts is active
        if ((data.hasCooldown() || data.hasMaxCrafts()) && e.isShiftClick()) {
            e.setCancelled(true);
            player.sendMessage(SHIFT_CLICK_MSG);
            return;
        }

        // Record the craft
        cooldownManager.recordCraft(player.getUniqueId(), recipeKeyStr);

        // Sound / particle effects (only reached on a successful, non-cancelled craft)
        if (data.hasEffects()) {
            if (data.sound() != null) {
                player.playSound(player.getLocation(), data.sound(), data.soundVolume(), data.soundPitch());
            }
            if (data.particle() != null) {
                // Particles appear one block above the player's location, spread 0.5 on each axis
                // with an extra value of 0.05.
                player.getWorld().spawnParticle(data.particle(),
                        player.getLocation().add(0, 1, 0),
                        data.particleCount(), 0.5, 0.5, 0.5, 0.05);
            }
        }
    }

    // ── InventoryClickEvent (result-slot pick-up) ────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onResultClick(InventoryClickEvent e) {
        // Raw slot 0 of the top inventory is the result slot of both a workbench and the player's
        // own crafting grid; clicks anywhere else return early.
        InventoryView view = e.getView();

        if (view.getTopInventory().getType() != InventoryType.WORKBENCH
                && view.getTopInventory().getType() != InventoryType.CRAFTING) {
            return;
        }
        if (e.getRawSlot() != 0 || e.getClickedInventory() != view.getTopInventory()) {
            return;
        }

        World w = view.getTopInventory().getLocation() != null
                ? view.getTopInventory().getLocation().getWorld() : null;
        boolean applyHere = worldAllowed(w);

        ItemStack res = e.getCurrentItem();
        if (res == null) return;

        // The type check above admits only workbench and player crafting inventories, and this
        // cast depends on it.
        CraftingInventory ci = (CraftingInventory) view.getTopInventory();

        // Global filter — blocked-output picked up from the result slot.
        if (applyHere && loader.getBlockedOutputs().contains(res.getType())) {
            e.setCancelled(true);
            ci.setResult(null);
            return;
        }

        // World filter — custom recipe leaking through the result slot.
        if (!applyHere && isOurRecipe(ci.getRecipe())) {
            e.setCancelled(true);
            ci.setResult(null);
            return;
        }

        ClickType ct = e.getClick();
        // Only off-hand swap, drop and control-drop reach the per-recipe checks below; the two
        // global filters above apply to every click on the slot.
        if (ct != ClickType.SWAP_OFFHAND && ct != ClickType.DROP && ct != ClickType.CONTROL_DROP) {
            return;
        }

        // onCraft has already checked and recorded a CraftItemEvent; re-checking would refuse it.
        if (e instanceof CraftItemEvent || !(e.getWhoClicked() instanceof Player player)) return;
        NamespacedKey key = getRecipeKey(ci.getRecipe());
        if (key == null) return;
        RecipeData data = loader.getRecipeData(key);
        if (data == null) return;

        String recipeKeyStr = data.key().getKey();

        // Mirrors onCraft's permission, cooldown and max-craft checks, but only cancels and clears
        // the result; nothing is recorded and the inventory stays open.
        if (data.hasPermission() && !player.hasPermission(data.permission())) {
            e.setCancelled(true);
            ci.setResult(null);
            player.sendMessage(data.permissionDenyMessage() != null
                    ? ColorUtil.colorize(data.permissionDenyMessage()) : DEFAULT_PERM_MSG);
            return;
        }

        if (data.hasCooldown() && cooldownManager.getRemainingCooldown(
                player.getUniqueId(), recipeKeyStr, data.cooldownSeconds()) > 0) {
            e.setCancelled(true);
            ci.setResult(null);
            return;
        }

        if (data.hasMaxCrafts() && cooldownManager.hasReachedMax(
                player.getUniqueId(), recipeKeyStr, data.maxCrafts())) {
            e.setCancelled(true);
            ci.setResult(null);
            player.sendMessage(data.maxCraftsMessage() != null
                    ? ColorUtil.colorize(data.maxCraftsMessage()) : DEFAULT_MAX_MSG);
        }
    }

    // ── InventoryDragEvent (drag to result slot) ────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onResultDrag(InventoryDragEvent e) {
        // Catches drags that cover the result slot. Only the two global filters apply, judged on
        // the inventory's current result rather than on the dragged item.
        InventoryView view = e.getView();

        if (view.getTopInventory().getType() != InventoryType.WORKBENCH
                && view.getTopInventory().getType() != InventoryType.CRAFTING) {
            return;
        }
        if (!e.getRawSlots().contains(0)) return;

        if (!(view.getTopInventory() instanceof CraftingInventory ci)) return;

        World w = ci.getLocation() != null ? ci.getLocation().getWorld() : null;
        boolean applyHere = worldAllowed(w);
        ItemStack res = ci.getResult();
        if (res == null) return;

        if (applyHere && loader.getBlockedOutputs().contains(res.getType())) {
            e.setCancelled(true);
            ci.setResult(null);
            return;
        }

        if (!applyHere && isOurRecipe(ci.getRecipe())) {
            e.setCancelled(true);
            ci.setResult(null);
        }
    }
}
