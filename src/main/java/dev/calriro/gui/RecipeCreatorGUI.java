/*
 * Drives a chest-inventory recipe editor. A player is prompted for a key in chat, picks a recipe
 * type through a three-screen selector, and fills ingredient, result and per-type setting slots by
 * first selecting a slot and then clicking an item in their own inventory. Confirming writes one
 * entry into the custom_recipes list of the plugin config. Per-player state lives in a static
 * CreatorSession map keyed by UUID, and each mutating entry point (handleSlotClick,
 * handleInventoryPick, the loaders) changes only the session and then redraws through
 * refreshEditor. The changingType flag has to be set before any screen switch so that handleClose
 * keeps the session when the old inventory closes.
 */
package dev.calriro.gui;

import dev.calriro.CalriRo;
import dev.calriro.recipes.ItemBuilder;
import dev.calriro.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * GUI-based recipe creator. Opens a creator inventory for the player,
 * lets them place items in ingredient/result slots, then saves to config.yml.
 */
public final class RecipeCreatorGUI {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private RecipeCreatorGUI() {}

    // Menu titles carry a hidden color-code prefix that marks them as creator screens.
    static final String TYPE_SELECTOR_TITLE        = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8Select Recipe Type");
    /**
     * Each title is the shared GUIUtils prefix followed by colorized text, so every creator
     * screen's title begins with the same marker.
     */
    static final String CRAFTING_MENU_TITLE        = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8Crafting Recipes");
    static final String COOKING_MENU_TITLE         = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8Cooking Recipes");
    /**
     * The editor title is this prefix plus the session key and the type in parentheses, built in
     * refreshEditor.
     */
    static final String EDITOR_TITLE_PREFIX        = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8Create: ");

    /**
     * Both submenus put their Back button here. resolveTypeClick maps this slot to
     * NAV_BACK_TO_MAIN only for the CRAFTING and COOKING categories; in MAIN it resolves to null.
     */
    private static final int SUBMENU_BACK_SLOT = 31;

    // ───── Slot index constants ─────
    static final int RESULT_SLOT = 24;         // Result slot position
    /**
     * Confirm and cancel sit at the two ends of the bottom row of the 54-slot editor (slots
     * 45..53). isClickableSlot does not list either of them.
     */
    static final int CONFIRM_SLOT = 53;
    static final int CANCEL_SLOT = 45;

    // Type button slot (top-center) — click to change recipe type
    private static final int TYPE_BUTTON_SLOT = 4;

    // Cooking type extra slots
    private static final int FUEL_SLOT = 29;          // allowed fuels (furnace/blasting/smoking/campfire)
    /**
     * Stored in ticks. The editor shows ticks/20 with integer division, so 200 shows as 10 seconds
     * and 250 shows as 12.
     */
    private static final int COOKING_TIME_SLOT = 37;   // +50/-50 click to adjust cooking time
    /**
     * Changed in steps of 0.1 and rounded to one decimal in handleSlotClick, within 0 to 10.
     */
    private static final int EXPERIENCE_SLOT = 38;     // +0.1/-0.1 click to adjust experience

    // Adjacent-pair direction toggle
    private static final int DIRECTION_SLOT = 30;      // cycles: both → horizontal → vertical → both

    // Result amount adjust (both click-to-increase and right-click-to-decrease)
    private static final int RESULT_AMOUNT_SLOT = 34;

    // Auto-unlock trigger override (empty = infer from ingredients at save time)
    private static final int UNLOCK_TRIGGERS_SLOT = 40;

    // ───── Ingredient slot layouts ─────
    private static final int[] SHAPED_SLOTS       = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * Same nine indices as the shaped grid. getIngredientSlots returns SHAPED_SLOTS for both
     * types, so this array is read only by the shapeless loader and builder.
     */
    private static final int[] SHAPELESS_SLOTS    = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * Two horizontally adjacent cells of the middle grid row. Index 0 is saved and loaded as the
     * first of "items" and index 1 as the second.
     */
    private static final int[] ADJACENT_PAIR_SLOTS = {20, 21};
    /**
     * Cooking and stonecutting both use the single centre cell of the grid area.
     */
    private static final int[] COOKING_SLOTS      = {20};
    private static final int[] STONECUTTING_SLOTS = {20};
    /**
     * Array position matters: index i lines up with the keys template, base and addition in
     * loadSmithingIngredients and buildSmithingConfig.
     */
    private static final int[] SMITHING_SLOTS     = {19, 20, 21}; // template, base, addition
    /**
     * Slot 13 sits above the grid area, directly over the input-bottle slot 22.
     */
    private static final int[] BREWING_SLOTS      = {13}; // top slot
    // Bottle input slot for brewing: the real potion (POTION/SPLASH_POTION/LINGERING_POTION)
    // that the brewer's bottle slot needs. Record 1:1 — no recipe lookup.
    private static final int INPUT_POTION_SLOT = 22;

    // ───── Session storage ─────
    private static final Map<UUID, CreatorSession> sessions = new HashMap<>();
    // When a player clicks "Create Recipe" we ask them to type a key in chat.
    // Store the timestamp so we can expire stale prompts if they walk away.
    private static final Map<UUID, Long> pendingKeyInput = new ConcurrentHashMap<>();
    /**
     * isAwaitingKey compares this limit against elapsed wall-clock milliseconds. A prompt older
     * than this is dropped on the next check rather than by a timer.
     */
    private static final long KEY_PROMPT_TIMEOUT_MS = 30_000L; // 30 seconds

    // Navigation targets returned by resolveTypeClick for category/back buttons
    static final String NAV_OPEN_CRAFTING = "__nav_crafting__";
    /**
     * These markers use double-underscore names, so they can never equal any recipe type string
     * that resolveTypeClick also returns.
     */
    static final String NAV_OPEN_COOKING = "__nav_cooking__";
    static final String NAV_BACK_TO_MAIN = "__nav_main__";

    /**
     * Mutable per-player editor state. ingredients maps an editor slot index to a material. Being
     * insertion-ordered, re-putting a slot keeps its original position, so auto-unlock inference
     * lists materials in the order slots were first filled.
     */
    static final class CreatorSession {
        /**
         * Used as the recipe's config key and in the editor title. processConfirm replaces any
         * existing entry carrying the same key.
         */
        final String key;
        /**
         * Null from the moment the type button is clicked until a type is picked again.
         * handleClose treats a non-null type on a closing selector as "a type was chosen, keep the
         * session".
         */
        String type;
        final Map<Integer, Material> ingredients = new LinkedHashMap<>();
        Material resultMaterial;
        /**
         * Kept within 1..64 by the amount slot, and reset to 1 whenever a new result item is
         * picked or the result is cleared.
         */
        int resultAmount = 1;
        /**
         * -1 means nothing is selected. Otherwise this holds the editor slot that the next
         * inventory click fills. Every completed pick or clear sets it back to -1.
         */
        int selectedSlot = -1;
        // Cooking-specific settings
        float experience = 0.1f;
        /**
         * Same value parseInt falls back to when a loaded cooking recipe has no readable
         * cooking_time.
         */
        int cookingTime = 200;
        final List<Material> allowedFuels = new ArrayList<>();
        // Optional override for recipe unlock triggers. Empty = auto-infer from ingredients at save time.
        final List<Material> unlockTriggers = new ArrayList<>();
        // Adjacent-pair matching direction: "both" | "horizontal" | "vertical". Only used by adjacent_pair type.
        String direction = "both";
        // Potion type mapping for brewing results (e.g., "STRENGTH", "SWIFTNESS")
        String potionType;
        // Real potion the recipe records for the brewer's bottle slot. null = not set.
        // Captured 1:1 from a player-clicked potion — no recipe-name inference.
        Material inputBottleMaterial;
        /**
         * Upper-case potion type key read from the clicked bottle's base type, e.g. "SWIFTNESS".
         * Null when the bottle had no base type or none was saved.
         */
        String inputBottleType;
        /**
         * Set just before a screen switch. handleClose consumes it once, resetting it to false, so
         * only the close caused by that switch is skipped and the next close behaves normally.
         */
        boolean changingType;

        /**
         * Every setting other than key starts at its field default until a loader or the editor
         * changes it.
         */
        CreatorSession(String key) {
            this.key = key;
        }
    }

    // ───── Public API ─────

    static CreatorSession getSession(UUID id) { return sessions.get(id); }
    /**
     * Removes both the editor session and any pending chat prompt, so no stale prompt outlives the
     * session.
     */
    static void removeSession(UUID id) { sessions.remove(id); pendingKeyInput.remove(id); }

    /** Closes the player's inventory and asks them to type a recipe key into chat. */
    public static void promptForKey(Player player) {
        // isAwaitingKey measures the 30-second window from this timestamp. Prompting again
        // overwrites it and restarts the window.
        pendingKeyInput.put(player.getUniqueId(), System.currentTimeMillis());
        player.closeInventory();
        player.sendMessage(ColorUtil.colorize("&eType a recipe key in chat &7(lowercase letters, numbers, underscores)"));
        player.sendMessage(ColorUtil.colorize("&7Type &fcancel &7to abort. Prompt expires in 30s."));
    }

    /** Returns true if the player is currently waiting for keyboard input for a new recipe. */
    public static boolean isAwaitingKey(UUID id) {
        // Expiry is lazy. With a prompt stored at t=1000, a check at 31000 (elapsed 30000) still
        // returns true, while a check at 31001 (elapsed 30001) removes the entry and returns
        // false.
        Long timestamp = pendingKeyInput.get(id);
        if (timestamp == null) return false;
        if (System.currentTimeMillis() - timestamp > KEY_PROMPT_TIMEOUT_MS) {
            pendingKeyInput.remove(id);
            return false;
        }
        return true;
    }

    /** Consume the pending-key flag for a player (call after using it). */
    public static boolean consumePendingKey(UUID id) {
        // Map.remove returns the previous value, so only the first call for a given prompt returns
        // true. A second call, or a call with no prompt, returns false.
        return pendingKeyInput.remove(id) != null;
    }

    /** Start creating a new recipe — opens the type selector. */
    public static void openTypeSelector(Player player, String key) {
        // A new session replaces any earlier one for this player, dropping its unsaved edits.
        sessions.put(player.getUniqueId(), new CreatorSession(key));
        // The session has to exist before the selector opens, because the selector's close
        // handling and navigation look it up by UUID.
        showTypeSelector(player, key);
    }

    /** Shows the category-level type selector (top of hierarchy). */
    private static void showTypeSelector(Player player, String key) {
        // The type button in handleSlotClick re-enters the selector through here, always at the
        // top-level MAIN screen.
        showMainTypeSelector(player, key);
    }

    private static void showMainTypeSelector(Player player, String key) {
        // The holder is created first and given the inventory afterwards, because createInventory
        // needs the holder while the holder must reference the inventory. The holder's category
        // later tells resolveTypeClick which slot table to use.
        TypeSelectorHolder holder = new TypeSelectorHolder(key, TypeSelectorHolder.Category.MAIN);
        Inventory inv = Bukkit.createInventory(holder, 36, TYPE_SELECTOR_TITLE);
        holder.inventory = inv;

        // Fill all slots with filler panes
        for (int i = 0; i < 36; i++) {
            // Every slot starts as filler, and the buttons placed afterwards overwrite specific
            // slots. Clicks on filler resolve to null in resolveTypeClick.
            inv.setItem(i, GUIUtils.fillerPane());
        }
        // Header
        inv.setItem(4, GUIUtils.createItem(Material.BOOK,
            "&6Create: &e" + key,
            List.of("&7Pick a recipe category below")));

        // Crafting — single click opens the crafting submenu (Shaped / Shapeless / Adjacent Pair)
        inv.setItem(20, GUIUtils.createItem(Material.CRAFTING_TABLE,
            "&eCrafting",
            List.of("&7Shaped, Shapeless, Adjacent Pair",
                    "",
                    "&aClick to choose")));
        // Cooking — single click opens the cooking submenu (Furnace / Blasting / Smoking / Campfire)
        inv.setItem(21, GUIUtils.createItem(Material.FURNACE,
            "&eCooking",
            List.of("&7Furnace, Blasting, Smoking, Campfire",
                    "",
                    "&aClick to choose")));
        // Stonecutting / Smithing / Brewing remain single-type
        inv.setItem(22, GUIUtils.createItem(Material.STONECUTTER,
            "&eStonecutting",
            List.of("&7Single input → single output",
                    "",
                    "&aClick to use this type")));
        // Buttons sit in slots 20 to 24. Each slot number must match a MAIN case in
        // resolveTypeClick or the button does nothing.
        inv.setItem(23, GUIUtils.createItem(Material.SMITHING_TABLE,
            "&eSmithing Transform",
            List.of("&7Template + base + addition",
                    "",
                    "&aClick to use this type")));
        inv.setItem(24, GUIUtils.createItem(Material.BREWING_STAND,
            "&eBrewing",
            List.of("&7Ingredient + bottle → potion",
                    "",
                    "&aClick to use this type")));

        // Opening a new inventory closes the one already open, which is why navigateTypeSelector
        // sets changingType before calling the screen builders.
        player.openInventory(inv);
    }

    private static void showCraftingSubMenu(Player player, String key) {
        // The CRAFTING category routes this screen's clicks to the shaped, shapeless and
        // adjacent_pair cases of resolveTypeClick.
        TypeSelectorHolder holder = new TypeSelectorHolder(key, TypeSelectorHolder.Category.CRAFTING);
        Inventory inv = Bukkit.createInventory(holder, 36, CRAFTING_MENU_TITLE);
        holder.inventory = inv;
        for (int i = 0; i < 36; i++) {
            inv.setItem(i, GUIUtils.fillerPane());
        }
        inv.setItem(4, GUIUtils.createItem(Material.BOOK,
            "&6Create: &e" + key,
            List.of("&7Pick a crafting recipe type")));

        // Slots 21, 22 and 23 here must match the CRAFTING cases in resolveTypeClick.
        inv.setItem(21, GUIUtils.createItem(Material.CRAFTING_TABLE,
            "&eShaped",
            List.of("&73x3 crafting grid",
                    "&7Exact ingredient layout")));
        inv.setItem(22, GUIUtils.createItem(Material.CHEST,
            "&eShapeless",
            List.of("&7Any arrangement, up to 9")));
        inv.setItem(23, GUIUtils.createItem(Material.IRON_BARS,
            "&eAdjacent Pair",
            List.of("&7Two items placed side by side",
                    "&7in the crafting grid")));

        // Back button at centered bottom
        inv.setItem(SUBMENU_BACK_SLOT, GUIUtils.createItem(Material.BARRIER,
            "&cBack",
            List.of("&7Return to recipe type categories")));

        player.openInventory(inv);
    }

    private static void showCookingSubMenu(Player player, String key) {
        // The COOKING category routes clicks to the four cooking cases of resolveTypeClick.
        TypeSelectorHolder holder = new TypeSelectorHolder(key, TypeSelectorHolder.Category.COOKING);
        Inventory inv = Bukkit.createInventory(holder, 36, COOKING_MENU_TITLE);
        holder.inventory = inv;
        for (int i = 0; i < 36; i++) {
            inv.setItem(i, GUIUtils.fillerPane());
        }
        inv.setItem(4, GUIUtils.createItem(Material.BOOK,
            "&6Create: &e" + key,
            List.of("&7Pick a cooking recipe type")));

        // Slots 20 to 23 must match the COOKING cases in resolveTypeClick. All four types share
        // one editor layout with fuel, time and experience controls.
        inv.setItem(20, GUIUtils.createItem(Material.FURNACE,
            "&eFurnace",
            List.of("&7Standard smelting")));
        inv.setItem(21, GUIUtils.createItem(Material.BLAST_FURNACE,
            "&eBlasting",
            List.of("&7Blast furnace (ores, metals)")));
        inv.setItem(22, GUIUtils.createItem(Material.SMOKER,
            "&eSmoking",
            List.of("&7Smoker (food)")));
        inv.setItem(23, GUIUtils.createItem(Material.CAMPFIRE,
            "&eCampfire",
            List.of("&7Place item on a lit campfire")));

        // Back button at centered bottom
        inv.setItem(SUBMENU_BACK_SLOT, GUIUtils.createItem(Material.BARRIER,
            "&cBack",
            List.of("&7Return to recipe type categories")));

        player.openInventory(inv);
    }

    /** Maps a click slot to the internal recipe type constant, or to a navigation target
     *  for category and back buttons. */
    static String resolveTypeClick(TypeSelectorHolder.Category category, int slot) {
        // Returns a recipe type string, one of the NAV_ markers, or null for filler and any
        // unmapped slot. For example, slot 31 is Back in the submenus but null in MAIN.
        return switch (category) {
            case MAIN -> switch (slot) { // single-type recipes
                case 22 -> "stonecutting";
                case 23 -> "smithing_transform";
                case 24 -> "brewing";
                // Category-level buttons open submenus — handled by navigateTypeSelector below
                case 20 -> NAV_OPEN_CRAFTING;
                case 21 -> NAV_OPEN_COOKING;
                default -> null;
            };
            case CRAFTING -> switch (slot) {
                case 21 -> "shaped";
                case 22 -> "shapeless";
                case 23 -> "adjacent_pair";
                case SUBMENU_BACK_SLOT -> NAV_BACK_TO_MAIN;
                default -> null;
            };
            case COOKING -> switch (slot) {
                case 20 -> "furnace";
                case 21 -> "blasting";
                case 22 -> "smoking";
                case 23 -> "campfire";
                case SUBMENU_BACK_SLOT -> NAV_BACK_TO_MAIN;
                default -> null;
            };
        };
    }

    /** Transitions between type-selector screens (MAIN ↔ CRAFTING ↔ COOKING). Marks the
     *  session as changing type so handleClose doesn't delete the session when the old
     *  submenu inventory closes. */
    public static void navigateTypeSelector(Player player, String navTarget) {
        // With no session the call is ignored. changingType is set before the new screen opens so
        // that handleClose keeps the session when the current selector closes during the switch.
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null) return;
        session.changingType = true;
        switch (navTarget) {
            case NAV_OPEN_CRAFTING -> showCraftingSubMenu(player, session.key);
            case NAV_OPEN_COOKING  -> showCookingSubMenu(player, session.key);
            case NAV_BACK_TO_MAIN  -> showMainTypeSelector(player, session.key);
            default -> {}
        }
    }

    /** Edit an existing recipe — opens the editor with pre-filled items. */
    @SuppressWarnings("unchecked")
    public static void editRecipe(Player player, String key, CalriRo plugin) {
        // Linear search of custom_recipes. Each entry's "key" is compared through String.valueOf,
        // and the first match wins.
        FileConfiguration cfg = plugin.getConfig();
        Map<?, ?> found = null;
        for (Map<?, ?> entry : cfg.getMapList("custom_recipes")) {
            if (key.equals(String.valueOf(entry.get("key")))) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            player.sendMessage(ColorUtil.colorize(
                "&cRecipe '&e" + key + "&c' not found in config."));
            return;
        }

        CreatorSession session = new CreatorSession(key);
        // The type is lower-cased before use. A missing type becomes the string "null", which
        // loads no ingredients and reaches the default layouts in refreshEditor.
        session.type = String.valueOf(found.get("type")).toLowerCase(Locale.ROOT);
        // Load result
        Object resultObj = found.get("result");
        if (resultObj instanceof Map<?, ?> resultMap) {
            String itemStr = String.valueOf(resultMap.get("item"));
            // Tries matchMaterial first, then an exact upper-case enum name. If both fail, the
            // result stays null and the editor shows an empty result slot; parseInt falls back to
            // 1 when amount is missing or not an integer.
            session.resultMaterial = Material.matchMaterial(itemStr);
            if (session.resultMaterial == null) {
                try { session.resultMaterial = Material.valueOf(itemStr.toUpperCase(Locale.ROOT)); }
                catch (IllegalArgumentException ignored) {}
            }
            session.resultAmount = parseInt(resultMap.get("amount"), 1);
        }
        // Load ingredients based on type
        switch (session.type) {
            case "shaped" -> loadShapedIngredients(session, found);
            case "shapeless" -> loadShapelessIngredients(session, found);
            case "adjacent_pair" -> loadAdjacentPairIngredients(session, found);
            case "furnace", "blasting", "smoking", "campfire" -> loadCookingIngredients(session, found);
            case "stonecutting" -> loadStonecuttingIngredients(session, found);
            case "smithing_transform" -> loadSmithingIngredients(session, found);
            case "brewing" -> loadBrewingIngredients(session, found);
            default -> {}
        }
        // Load auto_unlock_on overrides
        List<?> triggers = (List<?>) found.get("auto_unlock_on");
        if (triggers != null) {
            for (Object t : triggers) {
                Material mat = safeMaterial(String.valueOf(t));
                if (mat != null && !session.unlockTriggers.contains(mat)) {
                    session.unlockTriggers.add(mat);
                }
            }
        }

        // The session is stored only after loading finishes, replacing any in-progress one.
        // refreshEditor reuses an open editor inventory or else opens a new one.
        sessions.put(player.getUniqueId(), session);
        refreshEditor(player, session);
    }

    // ───── Edit mode ingredient loaders ─────

    @SuppressWarnings("unchecked")
    private static void loadShapedIngredients(CreatorSession session, Map<?, ?> config) {
        // Each shape row is read as a string, and every character is looked up as a one-character
        // key in the ingredients map. Spaces and characters without a mapping leave that cell
        // empty, and only the first three rows and columns are read.
        List<?> shapeList = (List<?>) config.get("shape");
        Map<?, ?> ings = (Map<?, ?>) config.get("ingredients");
        if (shapeList == null || ings == null) return;

        String[] shape = shapeList.stream().map(Object::toString).toArray(String[]::new);
        for (int row = 0; row < shape.length && row < 3; row++) {
            String rowStr = shape[row];
            for (int col = 0; col < rowStr.length() && col < 3; col++) {
                char c = rowStr.charAt(col);
                if (c == ' ') continue;
                Object matObj = ings.get(String.valueOf(c));
                if (matObj == null) continue;
                Material mat = safeMaterial(String.valueOf(matObj));
                if (mat != null) {
                    // Row-major index into the grid. For example, row 2, column 1 gives 2*3+1 = 7,
                    // and SHAPED_SLOTS[7] is slot 29.
                    int slotIdx = row * 3 + col;
                    session.ingredients.put(SHAPED_SLOTS[slotIdx], mat);
                }
            }
        }
    }

    /**
     * idx advances only for names that resolve to a material, so an unknown name leaves no gap.
     * Reading stops once all nine slots are filled.
     */
    private static void loadShapelessIngredients(CreatorSession session, Map<?, ?> config) {
        List<?> ings = (List<?>) config.get("ingredients");
        if (ings == null) return;
        int idx = 0;
        for (Object o : ings) {
            if (idx >= SHAPELESS_SLOTS.length) break;
            Material mat = safeMaterial(String.valueOf(o));
            if (mat != null) {
                session.ingredients.put(SHAPELESS_SLOTS[idx++], mat);
            }
        }
    }

    /**
     * At least two entries are required. Only the first two are used, and an unresolvable one
     * leaves its slot empty.
     */
    private static void loadAdjacentPairIngredients(CreatorSession session, Map<?, ?> config) {
        List<?> items = (List<?>) config.get("items");
        if (items == null || items.size() < 2) return;
        Material a = safeMaterial(String.valueOf(items.get(0)));
        Material b = safeMaterial(String.valueOf(items.get(1)));
        if (a != null) session.ingredients.put(ADJACENT_PAIR_SLOTS[0], a);
        if (b != null) session.ingredients.put(ADJACENT_PAIR_SLOTS[1], b);
        // Restore direction (defaults to "both" if the field is missing)
        Object dir = config.get("direction");
        if (dir != null) {
            String d = String.valueOf(dir).toLowerCase(Locale.ROOT).trim();
            // Any direction other than these three exact lower-case values keeps the session
            // default "both".
            if ("horizontal".equals(d) || "vertical".equals(d) || "both".equals(d)) {
                session.direction = d;
            }
        }
    }

    /**
     * Experience and cooking time fall back to 0.1 and 200 when absent or unparseable. They are
     * not clamped here, so a loaded value outside 50..1200 or 0..10 stays until the player first
     * adjusts it.
     */
    private static void loadCookingIngredients(CreatorSession session, Map<?, ?> config) {
        Object input = config.get("input");
        if (input != null) {
            Material mat = safeMaterial(String.valueOf(input));
            if (mat != null) {
                session.ingredients.put(COOKING_SLOTS[0], mat);
            }
        }
        // Load cooking-specific settings
        session.experience = parseFloat(config.get("experience"), 0.1f);
        session.cookingTime = parseInt(config.get("cooking_time"), 200);
        // Fuel names that do not resolve are dropped and duplicates are kept once, so the fuel
        // list keeps the config order.
        List<?> fuels = (List<?>) config.get("allowed_fuels");
        if (fuels != null) {
            for (Object f : fuels) {
                Material mat = safeMaterial(String.valueOf(f));
                if (mat != null && !session.allowedFuels.contains(mat)) {
                    session.allowedFuels.add(mat);
                }
            }
        }
    }

    /**
     * Only the single "input" material is read. A stonecutting recipe keeps no other settings.
     */
    private static void loadStonecuttingIngredients(CreatorSession session, Map<?, ?> config) {
        Object input = config.get("input");
        if (input != null) {
            Material mat = safeMaterial(String.valueOf(input));
            if (mat != null) {
                session.ingredients.put(STONECUTTING_SLOTS[0], mat);
            }
        }
    }

    /**
     * The top-slot ingredient goes into the ingredients map. The bottle and the result's potion
     * type go into the dedicated session fields, which the editor and buildBrewingConfig read
     * directly.
     */
    private static void loadBrewingIngredients(CreatorSession session, Map<?, ?> config) {
        Object ingObj = config.get("ingredient");
        if (ingObj != null) {
            Material mat = safeMaterial(String.valueOf(ingObj));
            if (mat != null) session.ingredients.put(BREWING_SLOTS[0], mat);
        }
        // Restore the recorded input bottle config (if present in the saved recipe)
        Object inputRaw = config.get("input");
        // "input" may be a map with item and potion_type, or a plain material string. The potion
        // type is kept as raw text; buildInputBottleIcon resolves it later and ignores names it
        // cannot resolve.
        if (inputRaw instanceof Map<?, ?> inputMap) {
            Object itemObj = inputMap.get("item");
            if (itemObj != null) {
                Material mat = safeMaterial(String.valueOf(itemObj));
                if (mat != null) session.inputBottleMaterial = mat;
            }
            Object ptObj = inputMap.get("potion_type");
            if (ptObj != null) session.inputBottleType = String.valueOf(ptObj);
        } else if (inputRaw != null) {
            // Shorthand string: just record the material.
            Material mat = safeMaterial(String.valueOf(inputRaw));
            if (mat != null) session.inputBottleMaterial = mat;
        }
        // Restore potion type for the result
        Object resultObj = config.get("result");
        // The result item and amount were already loaded in editRecipe. Only the brewing-specific
        // potion_type is read here.
        if (resultObj instanceof Map<?, ?> resultMap) {
            Object pt = resultMap.get("potion_type");
            if (pt != null) session.potionType = String.valueOf(pt);
        }
    }

    private static void loadSmithingIngredients(CreatorSession session, Map<?, ?> config) {
        // The position in this array selects the matching SMITHING_SLOTS slot; a missing or
        // unknown key leaves that slot empty.
        String[] keys = {"template", "base", "addition"};
        for (int i = 0; i < keys.length; i++) {
            Object obj = config.get(keys[i]);
            if (obj != null) {
                Material mat = safeMaterial(String.valueOf(obj));
                if (mat != null) {
                    session.ingredients.put(SMITHING_SLOTS[i], mat);
                }
            }
        }
    }

    // ───── GUI open ─────

    /** Sets the session's recipe type and opens the editor GUI for it. */
    static void openEditor(Player player, String type) {
        // With no session the call is ignored. A non-null type is what makes handleClose keep the
        // session when the selector closes as the editor opens.
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null) return;
        session.type = type;
        refreshEditor(player, session);
    }

    /**
     * Redraws the whole editor from the session on every call, so click handlers only change
     * session fields and then call this.
     */
    static void refreshEditor(Player player, CreatorSession session) {
        String title = EDITOR_TITLE_PREFIX + session.key + " (" + session.type + ")";

        // Reuse the editor inventory if the player already has one open
        Inventory topInv = player.getOpenInventory().getTopInventory();
        Inventory inv;
        boolean needsOpen;
        // Reusing the open editor avoids openInventory, which would close the current inventory
        // and run close handling that removes the session unless changingType is set. A reused
        // inventory keeps its creation title; type changes pass through the selector, so a fresh
        // editor with the new title is made then.
        if (topInv.getHolder() instanceof EditorHolder) {
            inv = topInv;
            needsOpen = false;
        } else {
            EditorHolder holder = new EditorHolder(session.key);
            inv = Bukkit.createInventory(holder, 54, title);
            holder.inventory = inv;
            needsOpen = true;
        }

        // Fill background
        for (int i = 0; i < 54; i++) {
            // Clearing all 54 slots on every redraw stops controls from an earlier state
            // lingering, such as the amount arrow after the result was cleared.
            inv.setItem(i, GUIUtils.fillerPane());
        }

        // Arrow indicator
        inv.setItem(23, GUIUtils.createItem(Material.LIME_STAINED_GLASS_PANE,
            "&a→", null));

        // Type header button — click to go back to type selector
        String typeHint = "&7Click to change type";
        // No default branch: an unrecognised type leaves slot 4 as filler, although
        // isClickableSlot still treats that slot as the type button.
        switch (session.type) {
            case "shaped" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.CRAFTING_TABLE, "&6Shaped Recipe", List.of(typeHint)));
            case "shapeless" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.CHEST, "&6Shapeless Recipe", List.of(typeHint)));
            case "furnace", "blasting", "smoking", "campfire" -> {
                inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                    Material.FURNACE, "&6" + capitalize(session.type) + " Recipe", List.of(typeHint)));
                // The cooking controls are drawn only inside the cooking branch, so other types
                // show filler in slots 37 and 38.
                inv.setItem(COOKING_TIME_SLOT, GUIUtils.createItem(
                    Material.CLOCK,
                    "&eCooking Time: &f" + session.cookingTime + " ticks",
                    List.of("&8(" + session.cookingTime / 20 + " seconds)",
                            "&7Left-click: +50",
                            "&7Right-click: -50")));
                inv.setItem(EXPERIENCE_SLOT, GUIUtils.createItem(
                    Material.EXPERIENCE_BOTTLE,
                    "&eExperience: &f" + String.format("%.1f", session.experience),
                    List.of("&7Left-click: +0.1",
                            "&7Right-click: -0.1")));
            }
            case "stonecutting" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.STONECUTTER, "&6Stonecutting", List.of(typeHint)));
            case "smithing_transform" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.SMITHING_TABLE, "&6Smithing Transform", List.of(typeHint)));
            case "adjacent_pair" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.IRON_BARS, "&6Adjacent Pair", List.of(typeHint)));
            case "brewing" -> inv.setItem(TYPE_BUTTON_SLOT, GUIUtils.createItem(
                Material.BREWING_STAND, "&6Brewing", List.of(typeHint)));
        }

        // Ingredient slots
        int[] slots = getIngredientSlots(session.type);
        // Labels are chosen by position in the type's slot array. For example, the third smithing
        // slot (index 2, slot 21) shows "Addition" while it is empty.
        String[] smithingLabels = {"&7Template", "&7Base", "&7Addition"};
        String[] pairLabels = {"&7Item A", "&7Item B"};
        String[] brewingLabels = {"&7Ingredient (top slot)"};
        for (int i = 0; i < slots.length; i++) {
            int slot = slots[i];
            // Selected slot — show highlight marker
            if (session.selectedSlot == slot) {
                inv.setItem(slot, GUIUtils.createItem(
                    Material.YELLOW_STAINED_GLASS_PANE,
                    "&e← Selected",
                    List.of("&fClick an item in your inventory")));
            } else {
                Material mat = session.ingredients.get(slot);
                if (mat != null) {
                    inv.setItem(slot, GUIUtils.createItem(mat,
                        "&f" + mat.name(),
                        List.of("&7Click to change", "&7Right-click to clear")));
                } else {
                    String label;
                    if ("smithing_transform".equals(session.type) && i < smithingLabels.length) {
                        label = smithingLabels[i];
                    } else if ("adjacent_pair".equals(session.type) && i < pairLabels.length) {
                        label = pairLabels[i];
                    } else if ("brewing".equals(session.type) && i < brewingLabels.length) {
                        label = brewingLabels[i];
                    } else {
                        label = "&7Click to set";
                    }
                    inv.setItem(slot, GUIUtils.createItem(
                        Material.LIGHT_GRAY_STAINED_GLASS_PANE,
                        label,
                        List.of("&fClick to select, then click an item")));
                }
            }
        }

        // Fuel slot (cooking types only)
        if (isCookingType(session.type)) {
            // Three states: selected, empty (any fuel accepted), or a list. The list's icon is the
            // first fuel added.
            if (session.selectedSlot == FUEL_SLOT) {
                inv.setItem(FUEL_SLOT, GUIUtils.createItem(
                    Material.YELLOW_STAINED_GLASS_PANE,
                    "&e← Selected",
                    List.of("&fClick a fuel item in your inventory")));
            } else if (session.allowedFuels.isEmpty()) {
                inv.setItem(FUEL_SLOT, GUIUtils.createItem(
                    Material.BUCKET,
                    "&eAllowed Fuels: &fAny",
                    List.of("&7Click to restrict fuel types",
                            "&7Right-click to clear")));
            } else {
                List<String> lore = new ArrayList<>();
                for (Material f : session.allowedFuels) {
                    lore.add("&7- &f" + f.name());
                }
                lore.add("");
                lore.add("&7Click to add more");
                lore.add("&7Right-click to clear all");
                inv.setItem(FUEL_SLOT, GUIUtils.createItem(
                    session.allowedFuels.get(0),
                    "&eAllowed Fuels: &f" + session.allowedFuels.size(),
                    lore));
            }
        }

        // Adjacent-pair direction toggle
        if ("adjacent_pair".equals(session.type)) {
            // Any direction value outside the two named cases is drawn as "Both", matching how the
            // cycle in handleSlotClick treats unknown values.
            Material dirIcon;
            String dirLabel;
            switch (session.direction) {
                case "horizontal" -> { dirIcon = Material.RAIL; dirLabel = "Horizontal"; }
                case "vertical"   -> { dirIcon = Material.LADDER; dirLabel = "Vertical"; }
                default           -> { dirIcon = Material.COMPASS; dirLabel = "Both"; }
            }
            inv.setItem(DIRECTION_SLOT, GUIUtils.createItem(
                dirIcon,
                "&eDirection: &f" + dirLabel,
                List.of("&7Click to cycle:", "&7Both → Horizontal → Vertical")));
        }

        // Result slot — multi-state: selecting / selected with preview / empty
        if (session.selectedSlot == RESULT_SLOT) {
            // Brewing shows potion-specific instructions because handleInventoryPick accepts only
            // potion items for a brewing result.
            List<String> selectedLore = "brewing".equals(session.type)
                ? List.of("&fClick a real potion in your inventory",
                          "&7(its bottle type & effect are copied 1:1)")
                : List.of("&fClick an item in your inventory");
            inv.setItem(RESULT_SLOT, GUIUtils.createItem(
                Material.YELLOW_STAINED_GLASS_PANE,
                "&e← Selected",
                selectedLore));
        } else if (session.resultMaterial != null) {
            inv.setItem(RESULT_SLOT, buildResultIcon(session));
        } else {
            List<String> emptyLore = "brewing".equals(session.type)
                ? List.of("&fClick to select, then click a potion",
                          "&fin your inventory.")
                : List.of("&fClick to select, then click an item");
            inv.setItem(RESULT_SLOT, GUIUtils.createItem(
                Material.LIGHT_GRAY_STAINED_GLASS_PANE,
                "&6Click to set result",
                emptyLore));
        }
        // A static label next to the result slot. isClickableSlot does not include slot 33.
        inv.setItem(33, GUIUtils.createItem(Material.PAPER, "&6← Result", null));

        // Result-amount adjuster (visible once a result is set)
        if (session.resultMaterial != null) {
            // The amount arrow appears only with a result set, matching handleSlotClick, which
            // ignores this slot while resultMaterial is null.
            inv.setItem(RESULT_AMOUNT_SLOT, GUIUtils.createItem(
                Material.ARROW,
                "&eAmount: &f" + session.resultAmount,
                List.of("&7Left-click: +1", "&7Right-click: -1")));
        }

        // Brewing input bottle (the real potion the brewer's bottle slot needs)
        if ("brewing".equals(session.type)) {
            // Same three states as the result slot. A recorded bottle is drawn with its potion
            // type applied by buildInputBottleIcon.
            if (session.selectedSlot == INPUT_POTION_SLOT) {
                inv.setItem(INPUT_POTION_SLOT, GUIUtils.createItem(
                    Material.YELLOW_STAINED_GLASS_PANE,
                    "&e← Selected",
                    List.of(ColorUtil.colorize("&fClick a real potion in your inventory"),
                            ColorUtil.colorize("&7(this is the bottle the brewer"),
                            ColorUtil.colorize("&7needs to load)"))));
            } else if (session.inputBottleMaterial != null) {
                inv.setItem(INPUT_POTION_SLOT, buildInputBottleIcon(session));
            } else {
                inv.setItem(INPUT_POTION_SLOT, GUIUtils.createItem(
                    Material.LIGHT_GRAY_STAINED_GLASS_PANE,
                    "&7Input bottle",
                    List.of(ColorUtil.colorize("&fClick, then click a potion in"),
                            ColorUtil.colorize("&fyour inventory to set the bottle"),
                            ColorUtil.colorize("&fthe brewer must load."))));
            }
        }

        // Auto-unlock triggers (recipe unlock override)
        if (session.selectedSlot == UNLOCK_TRIGGERS_SLOT) {
            // Drawn for every recipe type. An empty list means processConfirm infers triggers from
            // the ingredients.
            inv.setItem(UNLOCK_TRIGGERS_SLOT, GUIUtils.createItem(
                Material.YELLOW_STAINED_GLASS_PANE,
                "&e← Selected",
                List.of("&fClick items in your inventory",
                        "&fto add them as unlock triggers")));
        } else if (session.unlockTriggers.isEmpty()) {
            inv.setItem(UNLOCK_TRIGGERS_SLOT, GUIUtils.createItem(
                Material.KNOWLEDGE_BOOK,
                "&eUnlock Triggers: &fAuto",
                List.of("&7Recipe unlocks in the book when",
                        "&7the player obtains any ingredient.",
                        "",
                        "&7Click to override with your own",
                        "&7list of trigger materials.")));
        } else {
            List<String> lore = new ArrayList<>();
            for (Material m : session.unlockTriggers) {
                lore.add("&7- &f" + m.name());
            }
            lore.add("");
            lore.add("&7Click to add another");
            lore.add("&7Right-click to clear all");
            inv.setItem(UNLOCK_TRIGGERS_SLOT, GUIUtils.createItem(
                session.unlockTriggers.get(0),
                "&eUnlock Triggers: &f" + session.unlockTriggers.size(),
                lore));
        }

        // Inventory swap indicator — visible when a slot is selected
        if (session.selectedSlot >= 0) {
            // The hint switches on whether any slot is selected, so it reflects the same state
            // that handleInventoryPick checks.
            inv.setItem(49, GUIUtils.createItem(
                Material.SUNFLOWER,
                "&e↓ Click an item below ↓",
                List.of("&7Click any item in your inventory")));
        } else {
            inv.setItem(49, GUIUtils.createItem(
                Material.PAPER, "&7Click a slot to edit",
                List.of("&7Left-click to select",
                        "&7Right-click to clear")));
        }

        // Action buttons
        inv.setItem(CONFIRM_SLOT, GUIUtils.createItem(
            Material.EMERALD_BLOCK, "&aConfirm & Save",
            List.of("&7Save this recipe to config.yml")));
        inv.setItem(CANCEL_SLOT, GUIUtils.createItem(
            Material.REDSTONE_BLOCK, "&cCancel",
            List.of("&7Cancel recipe creation")));

        // Only a newly created inventory needs opening. A reused one is already on screen and was
        // changed in place.
        if (needsOpen) player.openInventory(inv);
    }

    static int[] getIngredientSlots(String type) {
        // Any unknown type string falls back to the nine-slot grid layout.
        return switch (type) {
            case "shaped", "shapeless" -> SHAPED_SLOTS;
            case "adjacent_pair" -> ADJACENT_PAIR_SLOTS;
            case "furnace", "blasting", "smoking", "campfire" -> COOKING_SLOTS;
            case "stonecutting" -> STONECUTTING_SLOTS;
            case "smithing_transform" -> SMITHING_SLOTS;
            case "brewing" -> BREWING_SLOTS;
            default -> SHAPED_SLOTS;
        };
    }

    static boolean isClickableSlot(String type, int slot) {
        // Shaped recipes use slots 29 and 30 as grid cells, so the fuel and direction checks are
        // gated by type: in a shaped editor, slot 30 is an ingredient cell, not the direction
        // toggle.
        if (slot == RESULT_SLOT || slot == TYPE_BUTTON_SLOT || slot == RESULT_AMOUNT_SLOT) return true;
        if (slot == UNLOCK_TRIGGERS_SLOT) return true; // Unlock triggers slot
        if (isCookingType(type) && (slot == FUEL_SLOT || slot == COOKING_TIME_SLOT || slot == EXPERIENCE_SLOT)) return true;
        if ("adjacent_pair".equals(type) && slot == DIRECTION_SLOT) return true; // Direction toggle
        if ("brewing".equals(type) && slot == INPUT_POTION_SLOT) return true; // Input bottle slot
        for (int s : getIngredientSlots(type)) {
            if (s == slot) return true;
        }
        return false;
    }

    private static boolean isCookingType(String type) {
        return "furnace".equals(type) || "blasting".equals(type)
            || "smoking".equals(type) || "campfire".equals(type);
    }

    /**
     * The three bottle materials that carry PotionMeta. Brewing result and input bottles are
     * validated against this set.
     */
    private static boolean isPotionMaterial(Material m) {
        return m == Material.POTION
            || m == Material.SPLASH_POTION
            || m == Material.LINGERING_POTION;
    }

    /** Build the input-bottle preview icon, applying the recorded potion type when present. */
    private static ItemStack buildInputBottleIcon(CreatorSession session) {
        // Callers pass a session whose inputBottleMaterial is non-null. If the material has no
        // item meta, the bare stack is returned without a label.
        Material mat = session.inputBottleMaterial;
        ItemStack icon = new ItemStack(mat);
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) return icon;
        if (meta instanceof PotionMeta pm && session.inputBottleType != null) {
            PotionType pt = ItemBuilder.lookupPotionType(session.inputBottleType);
            if (pt != null) {
                // Any failure while applying the base type is swallowed, leaving the preview as a
                // plain bottle that still gets its label.
                try { pm.setBasePotionType(pt); } catch (Throwable ignored) {}
            }
        }
        String label = "&fInput: &e" + mat.name()
            + (session.inputBottleType != null ? " &7(" + session.inputBottleType + ")" : "");
        meta.setDisplayName(ColorUtil.colorize(label));
        meta.setLore(List.of(ColorUtil.colorize("&7Click to change"),
            ColorUtil.colorize("&7Right-click to clear")));
        icon.setItemMeta(meta);
        return icon;
    }

    /** Build the result-slot icon. For brewing, applies the recorded potion type to the preview. */
    private static ItemStack buildResultIcon(CreatorSession session) {
        Material mat = session.resultMaterial;
        // The stack size is at least 1, even if a loaded amount is zero or negative. The label
        // below still shows the stored amount.
        ItemStack icon = new ItemStack(mat, Math.max(1, session.resultAmount));
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) return icon;

        if ("brewing".equals(session.type) && meta instanceof PotionMeta pm
            && session.potionType != null) {
            PotionType pt = ItemBuilder.lookupPotionType(session.potionType);
            if (pt != null) {
                try { pm.setBasePotionType(pt); } catch (Throwable ignored) {}
            }
        }

        String label;
        // For brewing with a known potion type the label shows that type instead of the amount.
        // For example, POTION with SWIFTNESS reads "POTION (SWIFTNESS)".
        if ("brewing".equals(session.type) && session.potionType != null) {
            label = "&6" + mat.name() + " &7(" + session.potionType + ")";
        } else {
            label = "&6" + mat.name() + " x" + session.resultAmount;
        }
        meta.setDisplayName(ColorUtil.colorize(label));
        meta.setLore(List.of(ColorUtil.colorize("&7Click to change"),
            ColorUtil.colorize("&7Right-click to clear")));
        icon.setItemMeta(meta);
        return icon;
    }

    // ───── Slot click handling ─────

    static void handleSlotClick(Player player, int slot, boolean rightClick) {
        // The checks run from specific controls down to the generic clear and select at the end.
        // Each control returns early; otherwise a right-click on the fuel slot, for example, would
        // fall through to removing an ingredient keyed 29.
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null) return;

        // Type button — go back to type selector
        if (slot == TYPE_BUTTON_SLOT) {
            // type becomes null and changingType is set before the selector opens. The editor's
            // close therefore consumes the flag and keeps the session. If the player then closes
            // the selector without choosing, type is still null and the session is removed.
            session.type = null;
            session.ingredients.clear();
            session.resultMaterial = null;
            session.resultAmount = 1;
            session.selectedSlot = -1;
            session.experience = 0.1f;
            session.cookingTime = 200;
            session.allowedFuels.clear();
            session.direction = "both";
            session.changingType = true;
            showTypeSelector(player, session.key);
            return;
        }

        // Cycle adjacent-pair direction: both → horizontal → vertical → both
        if (slot == DIRECTION_SLOT && "adjacent_pair".equals(session.type)) {
            // Cycles through three values, e.g. "both" goes to "horizontal" on the first click,
            // then "vertical", then back to "both". Any other stored value restarts at "both".
            session.direction = switch (session.direction) {
                case "both"       -> "horizontal";
                case "horizontal" -> "vertical";
                case "vertical"   -> "both";
                default           -> "both";
            };
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Fuel slot — right-click to clear (cooking types only)
        if (slot == FUEL_SLOT && isCookingType(session.type)) {
            // A right-click clears the whole fuel list at once. A left-click only selects the
            // slot; the fuel itself is added by the next inventory pick.
            if (rightClick) {
                session.allowedFuels.clear();
                session.selectedSlot = -1;
            } else {
                session.selectedSlot = slot;
            }
            refreshEditor(player, session);
            return;
        }

        // Brewing input bottle slot — left-click to select, right-click to clear
        if (slot == INPUT_POTION_SLOT && "brewing".equals(session.type)) {
            // A right-click clears both the bottle material and its potion type, so
            // buildBrewingConfig falls back to the result material again.
            if (rightClick) {
                session.inputBottleMaterial = null;
                session.inputBottleType = null;
                session.selectedSlot = -1;
            } else {
                session.selectedSlot = slot;
            }
            refreshEditor(player, session);
            return;
        }

        // Unlock triggers slot — left-click to add, right-click to clear all
        if (slot == UNLOCK_TRIGGERS_SLOT) {
            // Clearing leaves the list empty, which switches saving back to inferring triggers
            // from the ingredients.
            if (rightClick) {
                session.unlockTriggers.clear();
                session.selectedSlot = -1;
            } else {
                session.selectedSlot = slot;
            }
            refreshEditor(player, session);
            return;
        }

        // Cooking time — left-click +50, right-click -50
        if (slot == COOKING_TIME_SLOT && isCookingType(session.type)) {
            // Steps of 50 ticks, clamped to 50..1200. For example, 200 becomes 250 on a
            // left-click, 1200 stays at 1200, and a loaded 75 drops to 50 on a right-click.
            session.cookingTime = rightClick
                ? Math.max(50, session.cookingTime - 50)
                : Math.min(1200, session.cookingTime + 50);
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Experience — left-click +0.1, right-click -0.1 (rounded to avoid float drift)
        if (slot == EXPERIENCE_SLOT && isCookingType(session.type)) {
            // Rounding to tenths removes float error. For example, 0.3f - 0.1f is about
            // 0.20000002; times 10 that rounds to 2, and 2/10f gives 0.2. The result is clamped to
            // 0..10.
            session.experience = rightClick
                ? Math.max(0f, Math.round((session.experience - 0.1f) * 10f) / 10f)
                : Math.min(10f, Math.round((session.experience + 0.1f) * 10f) / 10f);
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Result-amount adjust — left-click +1, right-click -1 (clamped to 1..64)
        if (slot == RESULT_AMOUNT_SLOT && session.resultMaterial != null) {
            // Clamped to 1..64. For example, 64 stays at 64 on a left-click and 1 stays at 1 on a
            // right-click.
            session.resultAmount = rightClick
                ? Math.max(1, session.resultAmount - 1)
                : Math.min(64, session.resultAmount + 1);
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }
        // With no result set, the amount slot is empty and takes no click.
        if (slot == RESULT_AMOUNT_SLOT) return;

        // Right-click = clear slot
        if (rightClick) {
            // Slots that reach this point are the result slot or ingredient slots. Removing an
            // ingredient key that is not present changes nothing.
            if (slot == RESULT_SLOT) {
                session.resultMaterial = null;
                session.resultAmount = 1;
            } else {
                session.ingredients.remove(slot);
            }
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Left-click = select slot for inventory pick
        session.selectedSlot = slot;
        refreshEditor(player, session);
    }

    /** Inserts whatever item the player just clicked in their inventory into the selected
     *  slot, then deselects. */
    static void handleInventoryPick(Player player, ItemStack clicked) {
        // A null or AIR item, a missing session, or no selected slot all leave the session
        // unchanged.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null || session.selectedSlot < 0) return;
        int slot = session.selectedSlot;
        Material material = clicked.getType();

        // Brewing input bottle slot — only accepts real POTION/SPLASH_POTION/LINGERING_POTION
        // from the player's inventory. Records the exact material + PotionType the recipe needs.
        if (slot == INPUT_POTION_SLOT && "brewing".equals(session.type)) {
            // pm is in scope after this if because the if-body always returns. A rejected click
            // also clears the selection, so the player has to select the slot again.
            if (!isPotionMaterial(material) || !(clicked.getItemMeta() instanceof PotionMeta pm)) {
                player.sendMessage(ColorUtil.colorize("&cInput bottle must be a real potion."));
                player.sendMessage(ColorUtil.colorize("&7Click a POTION, SPLASH_POTION, or LINGERING_POTION from your inventory."));
                session.selectedSlot = -1;
                refreshEditor(player, session);
                return;
            }
            session.inputBottleMaterial = material;
            PotionType pt = pm.getBasePotionType();
            // The potion key's namespace is dropped and the rest upper-cased, e.g.
            // minecraft:swiftness becomes "SWIFTNESS", which matches how potion types are stored
            // in the config.
            session.inputBottleType = (pt != null)
                ? pt.getKey().getKey().toUpperCase(Locale.ROOT)
                : null;
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Cooking-fuel slot — accepts anything, adds to allowedFuels list
        if (slot == FUEL_SLOT && isCookingType(session.type)) {
            // Any material is accepted as a fuel. Duplicates are skipped, so the list keeps the
            // order of first picks.
            if (!session.allowedFuels.contains(material)) {
                session.allowedFuels.add(material);
            }
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Unlock-triggers slot — accepts anything, adds to triggers list
        if (slot == UNLOCK_TRIGGERS_SLOT) {
            // Accepts any material for every recipe type, skipping duplicates so each trigger is
            // saved once.
            if (!session.unlockTriggers.contains(material)) {
                session.unlockTriggers.add(material);
            }
            session.selectedSlot = -1;
            refreshEditor(player, session);
            return;
        }

        // Result slot — type-specific restrictions
        if (slot == RESULT_SLOT) {
            if ("brewing".equals(session.type)) {
                // Brewing results MUST be a real POTION material with PotionMeta.
                // Capture BOTH the material (POTION vs SPLASH_POTION vs LINGERING_POTION)
                // AND the PotionType 1:1 — no fuzzy inference.
                if (!isPotionMaterial(material) || !(clicked.getItemMeta() instanceof PotionMeta pm)) {
                    player.sendMessage(ColorUtil.colorize("&cBrewing results must be a real potion."));
                    player.sendMessage(ColorUtil.colorize("&7Click a POTION, SPLASH_POTION, or LINGERING_POTION from your inventory."));
                    session.selectedSlot = -1;
                    refreshEditor(player, session);
                    return;
                }
                // A brewing result always has amount 1, and the bottle kind (POTION, SPLASH_POTION
                // or LINGERING_POTION) comes from the clicked item.
                session.resultMaterial = material;
                session.resultAmount = 1;
                PotionType pt = pm.getBasePotionType();
                session.potionType = (pt != null)
                    ? pt.getKey().getKey().toUpperCase(Locale.ROOT)
                    : null;
            } else {
                session.resultMaterial = material;
                session.resultAmount = 1;
            }
        } else {
            // Every other selected slot is stored as an ingredient keyed by its slot index,
            // replacing any earlier material in that slot.
            session.ingredients.put(slot, material);
        }
        session.selectedSlot = -1;
        refreshEditor(player, session);
    }

    /** Validates the session, writes the recipe to config.yml and reloads the plugin.
     *  Returns true if the recipe was saved. */
    static boolean processConfirm(Player player, CalriRo plugin) {
        // Every validation failure returns false and leaves the session open, so the player can
        // correct it and confirm again.
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null) return false;

        // Validation
        if (session.resultMaterial == null) {
            player.sendMessage(ColorUtil.colorize(
                "&cYou must set a result item! Click the result slot."));
            return false;
        }
        if (session.ingredients.isEmpty()) {
            player.sendMessage(ColorUtil.colorize(
                "&cYou must set at least one ingredient!"));
            return false;
        }

        // Special validation for adjacent_pair
        if ("adjacent_pair".equals(session.type)) {
            // Both pair slots must be filled. One item alone passes the earlier non-empty check
            // but fails here.
            int count = 0;
            for (int s : ADJACENT_PAIR_SLOTS) {
                if (session.ingredients.containsKey(s)) count++;
            }
            if (count < 2) {
                player.sendMessage(ColorUtil.colorize(
                    "&cAdjacent pair requires exactly 2 items!"));
                return false;
            }
        }

        // Brewing requires an ingredient and a real POTION-family result.
        if ("brewing".equals(session.type)) {
            // Brewing requires its top slot specifically. A potion-family result is checked again
            // here as well, since a loaded recipe may hold any material.
            Material ingredient = session.ingredients.get(BREWING_SLOTS[0]);
            if (ingredient == null) {
                player.sendMessage(ColorUtil.colorize(
                    "&cBrewing recipe needs an ingredient (top slot)."));
                return false;
            }
            if (!isPotionMaterial(session.resultMaterial)) {
                player.sendMessage(ColorUtil.colorize(
                    "&cBrewing result must be &ePOTION&c, &eSPLASH_POTION&c, or &eLINGERING_POTION&c."));
                player.sendMessage(ColorUtil.colorize(
                    "&7Click the result slot, then click a real potion in your inventory."));
                return false;
            }
        }

        // Build YAML recipe map
        Map<String, Object> recipe = new LinkedHashMap<>();
        recipe.put("key", session.key);
        recipe.put("type", session.type);

        // Build based on type
        switch (session.type) {
            case "shaped" -> buildShapedConfig(session, recipe);
            case "shapeless" -> buildShapelessConfig(session, recipe);
            case "adjacent_pair" -> buildAdjacentPairConfig(session, recipe);
            case "furnace", "blasting", "smoking", "campfire" -> buildCookingConfig(session, recipe);
            case "stonecutting" -> buildStonecuttingConfig(session, recipe);
            case "smithing_transform" -> buildSmithingConfig(session, recipe);
            case "brewing" -> buildBrewingConfig(session, recipe);
        }

        // Result (with optional potion_type for brewing)
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("item", session.resultMaterial.name());
        resultMap.put("amount", session.resultAmount);
        // potion_type is written only for brewing, and only when it is non-blank.
        if ("brewing".equals(session.type) && session.potionType != null && !session.potionType.isBlank()) {
            resultMap.put("potion_type", session.potionType);
        }
        recipe.put("result", resultMap);

        // Auto-unlock triggers — explicit override list if the user added any,
        // otherwise inferred from ingredients.
        List<String> autoUnlock = new ArrayList<>();
        // Explicit triggers win. Otherwise ingredient materials are listed once each in slot
        // first-fill order; for example STICK at 10, IRON_INGOT at 11 and STICK at 19 give [STICK,
        // IRON_INGOT].
        if (!session.unlockTriggers.isEmpty()) {
            for (Material mat : session.unlockTriggers) {
                autoUnlock.add(mat.name());
            }
        } else {
            for (Material mat : session.ingredients.values()) {
                if (!autoUnlock.contains(mat.name())) {
                    autoUnlock.add(mat.name());
                }
            }
        }
        if (!autoUnlock.isEmpty()) {
            recipe.put("auto_unlock_on", autoUnlock);
        }

        // Save to config
        FileConfiguration cfg = plugin.getConfig();
        // The list is copied so removeIf and add work on a mutable list. An edited recipe is
        // removed and re-added, which moves it to the end of custom_recipes.
        List<Map<?, ?>> recipes = cfg.getMapList("custom_recipes");
        // Remove existing recipe with same key (for edit mode)
        List<Map<?, ?>> mutable = new ArrayList<>(recipes);
        mutable.removeIf(m -> session.key.equals(String.valueOf(m.get("key"))));
        mutable.add(recipe);
        cfg.set("custom_recipes", mutable);
        // The config file is written before the session is dropped and reloadAll runs.
        plugin.saveConfig();

        // Clean up session
        sessions.remove(player.getUniqueId());

        // Reload plugin
        plugin.reloadAll();
        // Printed after reloadAll returns. session is still usable here because only the map entry
        // was removed.
        player.sendMessage(ColorUtil.colorize(
            "&aRecipe '&e" + session.key + "&a' saved and loaded!"));
        return true;
    }

    /** Called when a player closes one of our inventories. Handles session cleanup and
     *  the "type button clicked" pattern that preserves the session. */
    static void handleClose(Player player, Inventory closed) {
        // Without a session there is nothing to clean up. This covers the close that follows
        // processConfirm, which has already removed the session.
        CreatorSession session = sessions.get(player.getUniqueId());
        if (session == null) return;

        // Selector closes are kept in two cases: a type was just chosen (openEditor set it), or a
        // screen switch set changingType. Otherwise the player abandoned selection and the session
        // goes.
        if (closed.getHolder() instanceof TypeSelectorHolder) {
            // If a type was selected, don't delete session (editor will open)
            if (session.type != null) return;
            // Navigating between type-selector screens (MAIN ↔ CRAFTING ↔ COOKING) sets
            // changingType=true beforehand — don't destroy the session for that.
            if (session.changingType) { session.changingType = false; return; }
            sessions.remove(player.getUniqueId());
            return;
        }
        // An editor close without a pending switch discards all edits and tells the player. The
        // flag is reset so the next real close is handled normally.
        if (closed.getHolder() instanceof EditorHolder) {
            // Honor the changingType flag here too.
            if (session.changingType) { session.changingType = false; return; }
            sessions.remove(player.getUniqueId());
            player.sendMessage(ColorUtil.colorize("&7Recipe creation cancelled."));
        }
    }

    // ───── Config builders ─────

    private static void buildShapedConfig(CreatorSession session, Map<String, Object> recipe) {
        // Assign letters to materials
        Map<Material, Character> matToChar = new LinkedHashMap<>();
        // Letters are assigned in row-major slot order on a material's first appearance, and
        // repeats reuse their letter. For example, STICK at 10, IRON_INGOT at 11 and STICK at 20
        // give rows "AB ", " A ", "   ".
        char nextChar = 'A';
        char[][] shape = new char[3][3];

        for (int i = 0; i < 9; i++) {
            Material mat = session.ingredients.get(SHAPED_SLOTS[i]);
            if (mat == null) {
                // Empty cells become spaces, so every row is exactly three characters.
                // loadShapedIngredients skips spaces, which keeps layouts identical after a save
                // and reload.
                shape[i / 3][i % 3] = ' ';
            } else {
                if (!matToChar.containsKey(mat)) {
                    matToChar.put(mat, nextChar++);
                }
                shape[i / 3][i % 3] = matToChar.get(mat);
            }
        }

        List<String> shapeList = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            shapeList.add(new String(shape[row]));
        }
        recipe.put("shape", shapeList);

        Map<String, String> ingredients = new LinkedHashMap<>();
        for (Map.Entry<Material, Character> entry : matToChar.entrySet()) {
            ingredients.put(String.valueOf(entry.getValue()), entry.getKey().name());
        }
        recipe.put("ingredients", ingredients);
    }

    /**
     * Slots are read in grid order, and repeated materials are kept. Two slots holding STICK save
     * as two STICK entries.
     */
    private static void buildShapelessConfig(CreatorSession session, Map<String, Object> recipe) {
        List<String> ingredients = new ArrayList<>();
        for (int slot : SHAPELESS_SLOTS) {
            Material mat = session.ingredients.get(slot);
            if (mat != null) {
                ingredients.add(mat.name());
            }
        }
        recipe.put("ingredients", ingredients);
    }

    /**
     * An empty slot is simply left out. Validation has already required both, so a saved pair
     * normally has two items.
     */
    private static void buildAdjacentPairConfig(CreatorSession session, Map<String, Object> recipe) {
        List<String> items = new ArrayList<>();
        Material a = session.ingredients.get(ADJACENT_PAIR_SLOTS[0]);
        Material b = session.ingredients.get(ADJACENT_PAIR_SLOTS[1]);
        if (a != null) items.add(a.name());
        if (b != null) items.add(b.name());
        recipe.put("items", items);
        // Only emit direction when it's not the default
        if (!"both".equals(session.direction)) {
            recipe.put("direction", session.direction);
        }
    }

    private static void buildCookingConfig(CreatorSession session, Map<String, Object> recipe) {
        Material input = session.ingredients.get(COOKING_SLOTS[0]);
        if (input != null) {
            recipe.put("input", input.name());
        }
        // Cooking time and experience are saved even when unchanged; fuels are saved only when
        // restricted.
        recipe.put("experience", (double) session.experience);
        recipe.put("cooking_time", session.cookingTime);
        if (!session.allowedFuels.isEmpty()) {
            List<String> fuels = new ArrayList<>();
            for (Material f : session.allowedFuels) {
                fuels.add(f.name());
            }
            recipe.put("allowed_fuels", fuels);
        }
    }

    /**
     * Only the input is written; the result is added later by processConfirm.
     */
    private static void buildStonecuttingConfig(CreatorSession session, Map<String, Object> recipe) {
        Material input = session.ingredients.get(STONECUTTING_SLOTS[0]);
        if (input != null) {
            recipe.put("input", input.name());
        }
    }

    /**
     * Each part is written only when its slot is filled, under the same keys
     * loadSmithingIngredients reads.
     */
    private static void buildSmithingConfig(CreatorSession session, Map<String, Object> recipe) {
        Material template = session.ingredients.get(SMITHING_SLOTS[0]);
        Material base = session.ingredients.get(SMITHING_SLOTS[1]);
        Material addition = session.ingredients.get(SMITHING_SLOTS[2]);
        if (template != null) recipe.put("template", template.name());
        if (base != null) recipe.put("base", base.name());
        if (addition != null) recipe.put("addition", addition.name());
    }

    /**
     * The input falls back to the result material and is written only for a potion-family
     * material; otherwise no "input" key is saved. For example, result SPLASH_POTION with no
     * recorded bottle saves input {item: SPLASH_POTION} without potion_type.
     */
    private static void buildBrewingConfig(CreatorSession session, Map<String, Object> recipe) {
        Material ingredient = session.ingredients.get(BREWING_SLOTS[0]);
        if (ingredient != null) recipe.put("ingredient", ingredient.name());
        // Input bottle is saved as a nested map; falls back to the result material
        // when no bottle was recorded.
        Map<String, Object> inputMap = new LinkedHashMap<>();
        Material inputMat = (session.inputBottleMaterial != null)
            ? session.inputBottleMaterial
            : session.resultMaterial;
        if (inputMat != null && isPotionMaterial(inputMat)) {
            inputMap.put("item", inputMat.name());
            if (session.inputBottleType != null) {
                inputMap.put("potion_type", session.inputBottleType);
            }
            recipe.put("input", inputMap);
        }
    }

    // ───── Helpers ─────

    private static String capitalize(String s) {
        // Upper-cases only the first character, e.g. "blasting" becomes "Blasting". An empty
        // string is returned unchanged.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Returns null for null, blank or unknown names. The enum fallback covers names matchMaterial
     * does not resolve; String.valueOf(null) input arrives as "null" and matches nothing.
     */
    private static Material safeMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        Material m = Material.matchMaterial(s);
        if (m != null) return m;
        try { return Material.valueOf(s.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * String.valueOf lets both Integer and String values parse. Absent values (the text "null")
     * and decimals such as "200.0" throw, and the default is returned instead.
     */
    private static int parseInt(Object obj, int def) {
        try { return Integer.parseInt(String.valueOf(obj)); }
        catch (Exception e) { return def; }
    }

    /**
     * Same approach for floats: a YAML double 0.7 becomes "0.7" and parses to 0.7f, while absent
     * or non-numeric values return the default.
     */
    private static float parseFloat(Object obj, float def) {
        try { return Float.parseFloat(String.valueOf(obj)); }
        catch (Exception e) { return def; }
    }
}
