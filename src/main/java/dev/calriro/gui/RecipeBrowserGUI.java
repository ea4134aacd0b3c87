package dev.calriro.gui;

import dev.calriro.recipes.RecipeData;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.util.ColorUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds and manages the paginated recipe browser inventory.
 * <p>
 * Layout (54 slots = 6 rows x 9):
 * <ul>
 *   <li>Slots 0-44: Recipe display items (45 per page)</li>
 *   <li>Slot 45: Previous page button</li>
 *   <li>Slot 46: Create new recipe button (if permitted)</li>
 *   <li>Slot 47: Toggle to blocked outputs view</li>
 *   <li>Slot 48: Delete mode toggle (if admin)</li>
 *   <li>Slot 49: Page indicator</li>
 *   <li>Slot 53: Next page button</li>
 * </ul>
 * The inventory title includes {@code §0§1§2} markers for reliable identification.
 */
public final class RecipeBrowserGUI {

    /**
     * Unique title for the recipe browser inventory. Starts with the colour
     * codes {@code §0§1§2}, which are invisible when rendered but mark the
     * inventory as belonging to this plugin.
     */
    public static final String TITLE = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8CalriRo Recipes");

    /**
     * Title for the blocked output materials sub-view.
     */
    public static final String BLOCKED_TITLE = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8CalriRo Blocked Outputs");

    /**
     * Title for the delete mode browser.
     */
    public static final String DELETE_TITLE = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&4CalriRo Delete Recipe");

    /**
     * Six rows of nine; the top five rows hold entries and the bottom row holds the controls.
     */
    private static final int SLOTS = 54;
    /**
     * Five full rows, so top slot i on a page shows list entry startIndex + i.
     */
    private static final int ITEMS_PER_PAGE = 45;

    // Bottom row management slots
    static final int CREATE_SLOT = 46;
    static final int TOGGLE_SLOT = 47;
    static final int DELETE_MODE_SLOT = 48;

    private RecipeBrowserGUI() {
        // Utility class
    }

    /**
     * Opens the recipe browser at the specified page.
     *
     * @param player the player to show the GUI to
     * @param loader the recipe loader providing recipe data
     * @param page   the page number (1-based)
     */
    public static void open(Player player, RecipeLoader loader, int page) {
        // The single-page entry point always opens the normal recipe list.
        open(player, loader, page, BrowserHolder.Mode.RECIPES);
    }

    /**
     * Opens the recipe browser at the specified page in the given mode.
     *
     * @param player the player to show the GUI to
     * @param loader the recipe loader providing data
     * @param page   the page number (1-based)
     * @param mode   the browser mode
     */
    public static void open(Player player, RecipeLoader loader, int page,
                            BrowserHolder.Mode mode) {
        // Any mode other than BLOCKED or DELETE opens the normal recipe list.
        switch (mode) {
            case BLOCKED -> openBlocked(player, loader, page);
            case DELETE -> openRecipesPaged(player, loader, page, BrowserHolder.Mode.DELETE);
            default -> openRecipesPaged(player, loader, page, BrowserHolder.Mode.RECIPES);
        }
    }

    /**
     * Opens the recipe browser showing custom recipes with pagination.
     * Used by both normal and delete mode.
     *
     * @param player the player to show the GUI to
     * @param loader the recipe loader providing recipe data
     * @param page   the page number (1-based)
     * @param mode   RECIPES or DELETE
     */
    private static void openRecipesPaged(Player player, RecipeLoader loader, int page,
                                         BrowserHolder.Mode mode) {
        boolean deleteMode = mode == BrowserHolder.Mode.DELETE;
        List<RecipeData> recipes = loader.getDistinctRecipes();
        // Rounds up and never drops below 1: 0 recipes gives 1 page, 45 gives 1, 46 gives 2.
        int totalPages = Math.max(1, (int) Math.ceil((double) recipes.size() / ITEMS_PER_PAGE));
        // Clamps out-of-range requests, so page 0 opens page 1 and page 9 of 2 opens page 2. The
        // title and holder both use this clamped value.
        int safePage = Math.max(1, Math.min(page, totalPages));
        // Page 2 starts at list index 45.
        int startIndex = (safePage - 1) * ITEMS_PER_PAGE;

        String baseTitle = deleteMode ? DELETE_TITLE : TITLE;
        String title = baseTitle + " (" + safePage + "/" + totalPages + ")";
        // The holder has to exist before createInventory, so its inventory field is filled in just
        // afterwards. Until then getInventory returns null.
        BrowserHolder holder = new BrowserHolder(safePage, mode);
        Inventory inv = Bukkit.createInventory(holder, SLOTS, title);
        holder.inventory = inv;

        // Place recipe items in slots 0-44
        for (int i = 0; i < ITEMS_PER_PAGE && startIndex + i < recipes.size(); i++) {
            RecipeData data = recipes.get(startIndex + i);
            inv.setItem(i, deleteMode ? createDeleteIcon(data) : createRecipeIcon(data));
        }

        // Bottom row (45-53): navigation and management
        for (int i = 45; i < SLOTS; i++) {
            // The whole bottom row gets filler first, and the buttons below overwrite single
            // slots. Any slot with no button keeps the filler.
            inv.setItem(i, GUIUtils.fillerPane());
        }

        // Previous page button
        if (safePage > 1) {
            inv.setItem(45, GUIUtils.previousPage());
        }

        // Next page button
        if (safePage < totalPages) {
            inv.setItem(53, GUIUtils.nextPage());
        }

        // Page indicator
        inv.setItem(49, GUIUtils.pageIndicator(safePage, totalPages));

        // Management buttons
        if (player.hasPermission("calriro.create")) {
            // Without calriro.create, slot 46 stays filler.
            inv.setItem(CREATE_SLOT, GUIUtils.createItem(Material.NETHER_STAR, "&aCreate New Recipe",
                    List.of("&7Click to start a new recipe",
                            "&7(you'll be asked for a key in chat)")));
        }

        // In delete mode slot 47 keeps its filler. The exit button sits in slot 48, where the
        // normal view puts the delete-mode toggle.
        if (deleteMode) {
            // Delete mode: replace toggle with exit button
            inv.setItem(DELETE_MODE_SLOT, GUIUtils.createItem(Material.ARROW, "&aExit Delete Mode",
                    List.of("&7Click to go back to the normal browser")));
        } else {
            // Normal mode: blocked outputs toggle
            inv.setItem(TOGGLE_SLOT, GUIUtils.createItem(Material.BARRIER, "&cView Blocked Outputs",
                    List.of("&7Click to see vanilla recipes",
                            "&7disabled via remove_by_output")));
            // Delete mode button
            if (player.hasPermission("calriro.admin")) {
                // Requires calriro.admin; otherwise slot 48 stays filler.
                inv.setItem(DELETE_MODE_SLOT, GUIUtils.createItem(Material.TNT, "&cDelete Mode",
                        List.of("&7Click to enter quick-delete mode",
                                "&7(shift-click recipes to delete)")));
            }
        }

        player.openInventory(inv);
    }

    /**
     * Opens the blocked outputs view showing all materials with vanilla recipes
     * disabled via {@code remove_by_output} rules.
     *
     * @param player the player to show the GUI to
     * @param loader the recipe loader providing blocked output data
     * @param page   the page number (1-based)
     */
    private static void openBlocked(Player player, RecipeLoader loader, int page) {
        // Sorts a new list, so the loader's collection keeps its order. Sorting by enum name keeps
        // the page contents stable between openings.
        List<Material> blocked = new ArrayList<>(loader.getBlockedOutputs());
        blocked.sort((a, b) -> a.name().compareTo(b.name()));

        int totalPages = Math.max(1, (int) Math.ceil((double) blocked.size() / ITEMS_PER_PAGE));
        int safePage = Math.max(1, Math.min(page, totalPages));
        int startIndex = (safePage - 1) * ITEMS_PER_PAGE;

        String title = BLOCKED_TITLE + " (" + safePage + "/" + totalPages + ")";
        BrowserHolder holder = new BrowserHolder(safePage, BrowserHolder.Mode.BLOCKED);
        Inventory inv = Bukkit.createInventory(holder, SLOTS, title);
        holder.inventory = inv;

        // The permission is checked once and reused for every item's lore and for the page
        // indicator.
        boolean isAdmin = player.hasPermission("calriro.admin");

        // Place blocked material items in slots 0-44
        for (int i = 0; i < ITEMS_PER_PAGE && startIndex + i < blocked.size(); i++) {
            Material m = blocked.get(startIndex + i);
            List<String> lore = new ArrayList<>();
            lore.add(ColorUtil.colorize("&7Material: &e" + m.name()));
            lore.add("");
            if (isAdmin) {
                lore.add(ColorUtil.colorize("&aClick to unblock"));
            } else {
                lore.add(ColorUtil.colorize("&8(admin only)"));
            }
            inv.setItem(i, GUIUtils.createItem(m, "&c" + m.name(), lore));
        }

        // Bottom row (45-53)
        for (int i = 45; i < SLOTS; i++) {
            inv.setItem(i, GUIUtils.fillerPane());
        }

        // Previous page button
        if (safePage > 1) {
            inv.setItem(45, GUIUtils.previousPage());
        }

        // Back to recipes view button
        inv.setItem(TOGGLE_SLOT, GUIUtils.createItem(Material.CRAFTING_TABLE, "&aView Custom Recipes",
                List.of("&7Click to see custom recipes")));

        // Page indicator
        if (isAdmin) {
            // For admins the page indicator also carries the hint for adding items to the blocked
            // list.
            inv.setItem(49, GUIUtils.createItem(Material.PAPER, "&fPage " + safePage + "/" + totalPages,
                    List.of(ColorUtil.colorize("&7Click an item in your inventory"),
                            ColorUtil.colorize("&7to add it to the blocked list."))));
        } else {
            inv.setItem(49, GUIUtils.pageIndicator(safePage, totalPages));
        }

        // Next page button
        if (safePage < totalPages) {
            inv.setItem(53, GUIUtils.nextPage());
        }

        player.openInventory(inv);
    }

    /**
     * Creates a display icon for a recipe in the browser list.
     * Shows the result item with metadata lore.
     */
    private static ItemStack createRecipeIcon(RecipeData data) {
        ItemStack icon = data.result();
        ItemMeta meta = icon.getItemMeta();
        // Items without meta are shown as the bare result, with no key or details.
        if (meta == null) return icon;

        List<String> lore = new ArrayList<>();
        lore.add(ColorUtil.colorize("&7Key: &e" + data.key().getKey()));
        lore.add(ColorUtil.colorize("&7Type: &b" + data.type()));

        if (!data.ingredientSummary().isEmpty()) {
            lore.add(ColorUtil.colorize("&7Ingredients:"));
            // Duplicates are counted in first-seen order. For example, [DIAMOND, STICK, STICK]
            // shows "DIAMOND" and "STICK x2".
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String ing : data.ingredientSummary()) {
                counts.merge(ing, 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                String display = entry.getValue() > 1
                        ? entry.getKey() + " x" + entry.getValue()
                        : entry.getKey();
                lore.add(ColorUtil.colorize("  &8- &f" + display));
            }
        }

        if (data.hasPermission()) {
            lore.add(ColorUtil.colorize("&7Permission: &d" + data.permission()));
        }
        if (data.hasCooldown()) {
            lore.add(ColorUtil.colorize("&7Cooldown: &6" + data.cooldownSeconds() + "s"));
        }
        if (data.hasMaxCrafts()) {
            lore.add(ColorUtil.colorize("&7Max crafts: &6" + data.maxCrafts()));
        }

        lore.add("");
        lore.add(ColorUtil.colorize("&eClick for details"));

        // Append to existing lore if the result item already has lore
        List<String> existingLore = meta.getLore();
        // Lore already on the result item is kept first, then a blank line, then the recipe
        // details.
        if (existingLore != null && !existingLore.isEmpty()) {
            List<String> combined = new ArrayList<>(existingLore);
            combined.add("");
            combined.addAll(lore);
            meta.setLore(combined);
        } else {
            meta.setLore(lore);
        }

        // getItemMeta hands back a copy, so the changes only reach the icon once they are set back
        // on it.
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * Creates a display icon for delete mode. Shows the recipe with a
     * "Shift-click to delete" message instead of "Click for details".
     */
    private static ItemStack createDeleteIcon(RecipeData data) {
        ItemStack icon = data.result();
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) return icon;

        // The recipe key becomes the display name, since the delete icon's lore has no key line.
        meta.setDisplayName(ColorUtil.colorize("&c" + data.key().getKey()));

        List<String> lore = new ArrayList<>();
        lore.add(ColorUtil.colorize("&7Type: &b" + data.type()));

        if (!data.ingredientSummary().isEmpty()) {
            lore.add(ColorUtil.colorize("&7Ingredients:"));
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String ing : data.ingredientSummary()) {
                counts.merge(ing, 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                String display = entry.getValue() > 1
                        ? entry.getKey() + " x" + entry.getValue()
                        : entry.getKey();
                lore.add(ColorUtil.colorize("  &8- &f" + display));
            }
        }

        lore.add("");
        lore.add(ColorUtil.colorize("&4&lSHIFT-CLICK &cto delete this recipe"));
        lore.add(ColorUtil.colorize("&8(regular click does nothing)"));

        // Replaces any lore already on the result, unlike the browse icon, which appends to it.
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }
}
