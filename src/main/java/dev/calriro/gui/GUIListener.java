/*
 * Dispatches clicks in any view whose top inventory's holder is a CalriRoHolder. Type-selector and
 * editor clicks go to RecipeCreatorGUI. Browser clicks are split by mode into recipe navigation,
 * delete mode or the blocked-output list, and detail clicks go to edit or delete. Actions that
 * change config copy the relevant list, set it, save the config and call reloadAll before any
 * reopen, so a reopened page is built from the reloaded loader. Drags in these views are
 * cancelled, and close and quit events are passed to RecipeCreatorGUI to clean up creator
 * sessions.
 */
package dev.calriro.gui;

import dev.calriro.CalriRo;
import dev.calriro.recipes.RecipeData;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Routes all inventory click events to the correct GUI handler.
 * Prevents inventory manipulation on every CalriRo holder type.
 */
public final class GUIListener implements Listener {

    /**
     * Supplies getDistinctRecipes, whose order is what page and slot numbers are mapped against.
     */
    private final RecipeLoader loader;
    /**
     * Owns the config edited here and the reloadAll call that applies those edits.
     */
    private final CalriRo   plugin;

    public GUIListener(RecipeLoader loader, CalriRo plugin) {
        this.loader = loader;
        this.plugin = plugin;
    }

    // ── main click handler ────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The top inventory is checked, so clicks in the player's own inventory below a CalriRo
        // GUI are handled too.
        InventoryHolder holder = e.getView().getTopInventory().getHolder();

        // Only handle our own inventories
        if (!(holder instanceof CalriRoHolder)) return;

        // Every handler below needs a Player for messages and GUI opens; other clickers are
        // ignored here.
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // Type-selector: resolve the clicked slot to a navigation target or recipe type
        if (holder instanceof TypeSelectorHolder ts) {
            // Cancelled before resolving, so slots that map to no action still cannot move items.
            e.setCancelled(true);
            String action = RecipeCreatorGUI.resolveTypeClick(ts.category, e.getRawSlot());
            // A null action means the slot has no button.
            if (action == null) return;

            // The three navigation constants switch between selector pages; any other string is
            // taken as a recipe type and opens the editor for it.
            switch (action) {
                case RecipeCreatorGUI.NAV_OPEN_CRAFTING,
                     RecipeCreatorGUI.NAV_OPEN_COOKING,
                     RecipeCreatorGUI.NAV_BACK_TO_MAIN -> RecipeCreatorGUI.navigateTypeSelector(player, action);
                default -> RecipeCreatorGUI.openEditor(player, action);
            }
            return;
        }

        // Editor: cancel the vanilla action and handle the click manually
        if (holder instanceof EditorHolder) {
            e.setCancelled(true);
            int slot = e.getRawSlot();
            // Raw slots below the top size belong to the editor and the rest to the player's
            // inventory; with a 54-slot top, raw slot 60 is a player slot.
            int topSize = e.getView().getTopInventory().getSize();

            // Player clicked their own inventory — add that item into the recipe
            if (slot >= topSize) {
                ItemStack clicked = e.getCurrentItem();
                if (clicked != null && clicked.getType() != Material.AIR) {
                    // The vanilla move was cancelled above, so the player's own stack stays where
                    // it is while its copy is handed to the creator.
                    RecipeCreatorGUI.handleInventoryPick(player, clicked);
                }
                return;
            }

            // Top inventory clicks
            if (slot == RecipeCreatorGUI.CONFIRM_SLOT) {
                // The editor closes only when processConfirm reports success; otherwise it stays
                // open.
                if (RecipeCreatorGUI.processConfirm(player, plugin)) {
                    player.closeInventory();
                }
            } else if (slot == RecipeCreatorGUI.CANCEL_SLOT) {
                // Closing fires InventoryCloseEvent, so onClose runs handleClose for this editor.
                player.closeInventory();
            } else {
                // Recipe grid slot
                RecipeCreatorGUI.CreatorSession session = RecipeCreatorGUI.getSession(player.getUniqueId());
                // The session may be absent, and isClickableSlot filters grid slots by recipe type
                // before the right-click flag is passed on.
                if (session != null && RecipeCreatorGUI.isClickableSlot(session.type, slot)) {
                    RecipeCreatorGUI.handleSlotClick(player, slot, e.isRightClick());
                }
            }
            return;
        }

        // All other CalriRo inventories: cancel on every click
        e.setCancelled(true);

        if (holder instanceof BrowserHolder bh) {
            // RECIPES mode falls through to the default branch.
            switch (bh.mode) {
                case BLOCKED -> handleBlockedBrowserClick(player, e, bh.page);
                case DELETE  -> handleDeleteBrowserClick(player, e, bh.page);
                default      -> handleBrowserClick(player, e, bh.page);
            }
        } else if (holder instanceof DetailHolder dh) {
            handleDetailClick(player, e.getRawSlot(), dh.recipeKey);
        }
    }

    // ── drag: always cancel in our inventories ────────────────────────────────

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Checking the top holder blocks drags that touch either half of the view.
        if (e.getView().getTopInventory().getHolder() instanceof CalriRoHolder) {
            e.setCancelled(true);
        }
    }

    // ── inventory close: clean up session ────────────────────────────────────

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getPlayer() instanceof Player player) {
            // Every close is forwarded along with its inventory, not only CalriRo ones;
            // handleClose decides whether it matters.
            RecipeCreatorGUI.handleClose(player, e.getInventory());
        }
    }

    // ── player quit: ensure session is removed ────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Runs on every quit, whether or not a creator session exists.
        RecipeCreatorGUI.removeSession(e.getPlayer().getUniqueId());
    }

    // ── browser navigation ────────────────────────────────────────────────────

    private void handleBrowserClick(Player player, InventoryClickEvent e, int currentPage) {
        int slot = e.getRawSlot();

        if (slot == 45) {
            // Slot 45 is the previous-page button; on page 1 it does nothing.
            if (currentPage > 1) {
                RecipeBrowserGUI.open(player, loader, currentPage - 1);
            }
            return;
        }

        if (slot == 53) {
            // Slot 53 passes currentPage + 1 to open without comparing it to the recipe count.
            RecipeBrowserGUI.open(player, loader, currentPage + 1);
            return;
        }

        if (slot == RecipeBrowserGUI.TOGGLE_SLOT) {
            // The blocked list always opens at page 1.
            RecipeBrowserGUI.open(player, loader, 1, BrowserHolder.Mode.BLOCKED);
            return;
        }

        if (slot == RecipeBrowserGUI.CREATE_SLOT) {
            if (!player.hasPermission("calriro.create")) {
                player.sendMessage(ColorUtil.colorize(
                        "&cYou need the &ecalriro.create &cpermission."));
                return;
            }
            // promptForKey starts the chat step completed by CreateChatPromptListener.
            RecipeCreatorGUI.promptForKey(player);
            return;
        }

        if (slot == RecipeBrowserGUI.DELETE_MODE_SLOT) {
            if (!player.hasPermission("calriro.admin")) {
                player.sendMessage(ColorUtil.colorize(
                        "&cYou need the &ecalriro.admin &cpermission."));
                return;
            }
            RecipeBrowserGUI.open(player, loader, 1, BrowserHolder.Mode.DELETE);
            return;
        }

        // Click on a recipe icon (slots 0–44)
        if (slot >= 0 && slot < 45) {
            // Each page holds 45 recipes, so page 2 slot 3 maps to (2 - 1) * 45 + 3 = 48 in
            // getDistinctRecipes.
            int index = (currentPage - 1) * 45 + slot;
            List<RecipeData> recipes = loader.getDistinctRecipes();
            // Empty cells past the end of the list on the last page do nothing.
            if (index < recipes.size()) {
                RecipeDetailGUI.open(player, recipes.get(index));
            }
        }
    }

    /**
     * Uses the browser's 45-slot paging but has no toggle button; a click on the delete-mode slot
     * returns to the normal recipe list.
     */
    private void handleDeleteBrowserClick(Player player, InventoryClickEvent e, int currentPage) {
        int slot = e.getRawSlot();

        if (slot == 45) {
            if (currentPage > 1) RecipeBrowserGUI.open(player, loader, currentPage - 1, BrowserHolder.Mode.DELETE);
            return;
        }
        if (slot == 53) {
            RecipeBrowserGUI.open(player, loader, currentPage + 1, BrowserHolder.Mode.DELETE);
            return;
        }
        if (slot == RecipeBrowserGUI.CREATE_SLOT) {
            // Missing permission returns without a message, unlike the normal browser.
            if (!player.hasPermission("calriro.create")) return;
            RecipeCreatorGUI.promptForKey(player);
            return;
        }
        if (slot == RecipeBrowserGUI.DELETE_MODE_SLOT) {
            RecipeBrowserGUI.open(player, loader, 1, BrowserHolder.Mode.RECIPES);
            return;
        }
        if (slot < 0 || slot >= 45) return;
        // The admin check sits after the slot range check, so navigation works without it.
        if (!player.hasPermission("calriro.admin")) return;

        int index = (currentPage - 1) * 45 + slot;
        List<RecipeData> recipes = loader.getDistinctRecipes();
        if (index >= recipes.size()) return;

        // A plain click only shows a hint, so deleting always needs a shift-click.
        if (!e.isShiftClick()) {
            player.sendMessage(ColorUtil.colorize("&7Hold &fShift &7and click to delete."));
            return;
        }

        RecipeData target = recipes.get(index);
        // Config entries are matched by this getKey() string against each entry's "key" value.
        String key = target.key().getKey();
        deleteRecipeFromConfig(player, key, currentPage);
    }

    private void deleteRecipeFromConfig(Player player, String key, int currentPage) {
        FileConfiguration cfg = plugin.getConfig();
        List<Map<?, ?>> recipes = cfg.getMapList("custom_recipes");
        // Copied into an ArrayList so removeIf can edit it whatever list getMapList returned.
        List<Map<?, ?>> mutable = new ArrayList<>(recipes);
        // Every entry with a matching key is removed, so duplicates all go in one click.
        boolean found = mutable.removeIf(m -> key.equals(String.valueOf(m.get("key"))));

        if (!found) {
            player.sendMessage(ColorUtil.colorize("&cRecipe '&e" + key + "&c' not found in config."));
            return;
        }

        cfg.set("custom_recipes", mutable);
        plugin.saveConfig();
        // reloadAll runs after saveConfig, so the reload reads the list without the deleted entry.
        plugin.reloadAll();
        player.sendMessage(ColorUtil.colorize("&aDeleted recipe &e" + key + "&a."));
        // Reopens the same page in delete mode, built from the reloaded recipe list.
        RecipeBrowserGUI.open(player, loader, currentPage, BrowserHolder.Mode.DELETE);
    }

    // ── blocked-recipes GUI ───────────────────────────────────────────────────

    private void handleBlockedBrowserClick(Player player, InventoryClickEvent e, int currentPage) {
        int slot = e.getRawSlot();
        // As in the editor, raw slots at or above the top size are the player's own inventory.
        int topSize = e.getView().getTopInventory().getSize();

        // Player clicked their own inventory → add that item type to blocked list
        if (slot >= topSize) {
            // Adding to the blocked list needs admin; without it the click is ignored silently.
            if (!player.hasPermission("calriro.admin")) return;
            ItemStack clicked = e.getCurrentItem();
            if (clicked != null && clicked.getType() != Material.AIR) {
                // Only the material is stored, so names, amounts and meta of the clicked item play
                // no part.
                addBlockedOutput(player, clicked.getType(), currentPage);
            }
            return;
        }

        if (slot == 45) {
            if (currentPage > 1) RecipeBrowserGUI.open(player, loader, currentPage - 1, BrowserHolder.Mode.BLOCKED);
            return;
        }
        if (slot == 53) {
            RecipeBrowserGUI.open(player, loader, currentPage + 1, BrowserHolder.Mode.BLOCKED);
            return;
        }
        if (slot == RecipeBrowserGUI.TOGGLE_SLOT) {
            RecipeBrowserGUI.open(player, loader, 1, BrowserHolder.Mode.RECIPES);
            return;
        }

        // Click on a blocked item icon → remove from blocked list
        if (slot >= 0 && slot < 45) {
            if (!player.hasPermission("calriro.admin")) return;
            ItemStack clicked = e.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) return;
            // The icon's material is taken as the blocked entry to remove.
            removeBlockedOutput(player, clicked.getType(), currentPage);
        }
    }

    private void addBlockedOutput(Player player, Material mat, int currentPage) {
        FileConfiguration cfg = plugin.getConfig();
        List<String> current = new ArrayList<>(cfg.getStringList("remove_by_output"));
        // The duplicate check compares exact enum names such as DIAMOND.
        if (current.contains(mat.name())) {
            player.sendMessage(ColorUtil.colorize("&7&o" + mat.name() + " &7is already blocked."));
            return;
        }
        current.add(mat.name());
        cfg.set("remove_by_output", current);
        plugin.saveConfig();
        plugin.reloadAll();
        player.sendMessage(ColorUtil.colorize("&aBlocked &e" + mat.name() + "&a from crafting."));
        RecipeBrowserGUI.open(player, loader, currentPage, BrowserHolder.Mode.BLOCKED);
    }

    private void removeBlockedOutput(Player player, Material mat, int currentPage) {
        FileConfiguration cfg = plugin.getConfig();
        List<String> current = new ArrayList<>(cfg.getStringList("remove_by_output"));
        // Matching ignores case, so a lowercase entry such as "diamond" is removed for DIAMOND,
        // and every matching entry goes.
        if (!current.removeIf(name -> mat.name().equalsIgnoreCase(name))) {
            player.sendMessage(ColorUtil.colorize("&c" + mat.name() + " is not in the blocked list."));
            return;
        }
        cfg.set("remove_by_output", current);
        plugin.saveConfig();
        plugin.reloadAll();
        player.sendMessage(ColorUtil.colorize("&aUnblocked &e" + mat.name() + "&a; vanilla recipe restored."));
        RecipeBrowserGUI.open(player, loader, currentPage, BrowserHolder.Mode.BLOCKED);
    }

    // ── detail GUI actions ────────────────────────────────────────────────────

    private void handleDetailClick(Player player, int slot, String key) {
        if (slot == 45) {
            // Back always returns to page 1 of the browser through the three-argument open.
            RecipeBrowserGUI.open(player, loader, 1);
            return;
        }

        if (slot == RecipeDetailGUI.EDIT_SLOT) {
            if (!player.hasPermission("calriro.create")) {
                player.sendMessage(ColorUtil.colorize(
                        "&cYou need the &ecalriro.create &cpermission to edit recipes."));
                return;
            }
            // The detail view is closed before editRecipe runs, so its close event is processed
            // first.
            player.closeInventory();
            RecipeCreatorGUI.editRecipe(player, key, plugin);
            return;
        }

        if (slot == RecipeDetailGUI.DELETE_SLOT) {
            if (!player.hasPermission("calriro.admin")) {
                player.sendMessage(ColorUtil.colorize(
                        "&cYou need the &ecalriro.admin &cpermission to delete recipes."));
                return;
            }
            // Same removal as deleteRecipeFromConfig, but the view is closed before reloadAll and
            // no browser is reopened afterwards.
            FileConfiguration cfg = plugin.getConfig();
            List<Map<?, ?>> recipes = cfg.getMapList("custom_recipes");
            List<Map<?, ?>> mutable = new ArrayList<>(recipes);
            boolean found = mutable.removeIf(m -> key.equals(String.valueOf(m.get("key"))));
            if (found) {
                cfg.set("custom_recipes", mutable);
                plugin.saveConfig();
                player.closeInventory();
                plugin.reloadAll();
                player.sendMessage(ColorUtil.colorize("&aRecipe '&e" + key + "&a' deleted."));
            } else {
                player.sendMessage(ColorUtil.colorize("&cRecipe '&e" + key + "&c' not found in config."));
            }
        }
    }
}
