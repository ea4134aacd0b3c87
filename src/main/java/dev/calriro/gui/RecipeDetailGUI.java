package dev.calriro.gui;

import dev.calriro.recipes.ItemBuilder;
import dev.calriro.recipes.RecipeData;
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
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * Builds the recipe detail view GUI for inspecting a single recipe.
 * <p>
 * Layout visualizes the recipe type graphically:
 * <ul>
 *   <li><b>Shaped:</b> 3x3 crafting grid with labeled slots + result</li>
 *   <li><b>Shapeless:</b> Ingredient items in a 3x3 grid + result</li>
 *   <li><b>Adjacent pair:</b> Two ingredients with a direction icon + result</li>
 *   <li><b>Furnace/Cooking:</b> Input → Output with fuel info</li>
 *   <li><b>Stonecutter:</b> Input → Output</li>
 *   <li><b>Smithing:</b> Template + Base + Addition + Result</li>
 *   <li><b>Brewing:</b> Input potion + Ingredient + Result</li>
 * </ul>
 * The inventory title includes a {@code §0§1§2} prefix for identification.
 */
public final class RecipeDetailGUI {

    /** Identification prefix. */
    public static final String TITLE_PREFIX = GUIUtils.GUI_PREFIX + ColorUtil.colorize("&8Recipe: ");

    /**
     * Bottom-row buttons share the row with the back button (45) and the info book (49), so these
     * slots must avoid both.
     */
    static final int EDIT_SLOT = 53;
    static final int DELETE_SLOT = 47;
    private static final int SLOTS = 54;

    private RecipeDetailGUI() {
        // Utility class
    }

    /**
     * Opens the recipe detail view for a given recipe.
     *
     * @param player the player to show the GUI to
     * @param data   the recipe data to display
     */
    public static void open(Player player, RecipeData data) {
        // The holder keeps only the key string, not the RecipeData.
        String title = TITLE_PREFIX + data.key().getKey();
        DetailHolder holder = new DetailHolder(data.key().getKey());
        Inventory inv = Bukkit.createInventory(holder, SLOTS, title);
        holder.inventory = inv;

        // Fill entire inventory with background
        for (int i = 0; i < SLOTS; i++) {
            // Every slot gets filler first, so the layouts and buttons only overwrite the slots
            // they use.
            inv.setItem(i, GUIUtils.fillerPane());
        }

        // Layout the visual recipe representation
        switch (data.type()) {
            // The layouts write only into slots 10–30 and never into 23 or 24. Those two get the
            // arrow and the result after this switch, which would overwrite any layout item there.
            case "shaped" -> layoutShaped(inv, data);
            case "shapeless" -> layoutShapeless(inv, data);
            case "adjacent_pair" -> layoutAdjacentPair(inv, data);
            // All four cooking types share one layout, but campfire gets no fuel slot.
            case "furnace", "blasting", "smoking", "campfire" -> layoutCooking(inv, data);
            case "stonecutting" -> layoutStonecutting(inv, data);
            case "smithing_transform" -> layoutSmithing(inv, data);
            case "brewing" -> layoutBrewing(inv, data);
            // Unknown type strings fall back to a plain row of ingredients.
            default -> layoutGeneric(inv, data);
        }

        // Result slot at right center
        inv.setItem(24, data.result());

        // Arrow indicator
        inv.setItem(23, GUIUtils.createItem(Material.LIME_STAINED_GLASS_PANE, "&a->", null));

        // Info book in center
        inv.setItem(49, GUIUtils.createItem(Material.BOOK,
                "&6" + data.key().getKey(), buildInfoLore(data)));

        // Back button at bottom-left
        inv.setItem(45, GUIUtils.backButton());

        // Edit and delete buttons based on permissions
        if (player.hasPermission("calriro.create")) {
            inv.setItem(EDIT_SLOT, GUIUtils.createItem(Material.WRITABLE_BOOK, "&eEdit Recipe",
                    List.of("&7Click to edit this recipe")));
        }
        if (player.hasPermission("calriro.admin")) {
            inv.setItem(DELETE_SLOT, GUIUtils.createItem(Material.TNT, "&cDelete Recipe",
                    List.of("&7Click to delete this recipe")));
        }

        player.openInventory(inv);
    }

    /**
     * Lays out a shaped recipe as a 3x3 crafting grid.
     * Uses the ingredient summary (format: "A=DIAMOND") to place items.
     */
    private static void layoutShaped(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();

        // Grid slots: row1 (10,11,12), row2 (19,20,21), row3 (28,29,30)
        int[] gridSlots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        // The slot comes from the entry's position in the summary, not from the recipe pattern.
        // Entries after the ninth are ignored, and a skipped entry still uses up its slot.
        for (int i = 0; i < summary.size() && i < gridSlots.length; i++) {
            String entry = summary.get(i);
            // Parse "A=DIAMOND" → Material; entries without "=" are skipped
            String[] parts = entry.split("=", 2);
            // The limit of 2 splits only at the first "=". Entries without "=" leave their slot as
            // filler.
            if (parts.length == 2) {
                Material mat = parseMaterial(parts[1]);
                if (mat != null) {
                    inv.setItem(gridSlots[i], GUIUtils.createItem(mat,
                            "&f" + parts[0] + ": " + parts[1], null));
                }
            }
        }
    }

    /**
     * Lays out a shapeless recipe as a grid of distinct ingredients with counts.
     */
    private static void layoutShapeless(Inventory inv, RecipeData data) {
        // Same 3x3 grid slots as shaped recipes
        int[] slots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        // Count occurrences for display
        List<String> summary = data.ingredientSummary();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String s : summary) {
            counts.merge(s, 1, Integer::sum);
        }

        int idx = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (idx >= slots.length) break;
            Material mat = parseMaterial(entry.getKey());
            // Unknown names don't use up a slot, because idx only advances when an item is placed.
            if (mat != null) {
                // The count shown is capped at 64: 70 copies label as "x64".
                int count = Math.min(entry.getValue(), 64);
                inv.setItem(slots[idx++], GUIUtils.createItem(mat,
                        "&f" + entry.getKey() + (count > 1 ? " x" + count : ""), null));
            }
        }
    }

    /**
     * Lays out an adjacent pair recipe: two ingredients side by side with a
     * direction icon below.
     */
    private static void layoutAdjacentPair(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();

        // First ingredient (slot 20)
        if (summary.size() >= 1) {
            // The first two entries are taken as ingredients whatever their prefix. An entry like
            // "direction=..." parses to null and leaves its slot as filler.
            Material first = parseMaterial(summary.get(0));
            if (first != null) {
                inv.setItem(20, new ItemStack(first));
            }
        }

        // Second ingredient (slot 21)
        if (summary.size() >= 2) {
            Material second = parseMaterial(summary.get(1));
            if (second != null) {
                inv.setItem(21, new ItemStack(second));
            }
        }

        // Direction icon (slot 30) from the first "direction=" entry
        for (String s : summary) {
            if (!s.startsWith("direction=")) {
                continue;
            }
            // 10 is the length of "direction=". Values other than horizontal or vertical show a
            // compass.
            String dir = s.substring(10);
            Material icon = switch (dir) {
                case "horizontal" -> Material.RAIL;
                case "vertical" -> Material.LADDER;
                default -> Material.COMPASS;
            };
            inv.setItem(30, GUIUtils.createItem(icon, "&eDirection: &f" + dir, null));
            break;
        }
    }

    /**
     * Lays out a cooking recipe: single input → output, with fuel info.
     */
    private static void layoutCooking(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();

        // Input
        for (String s : summary) {
            // Only the first "input=" entry is used; 6 is the length of the prefix.
            if (s.startsWith("input=")) {
                Material mat = parseMaterial(s.substring(6));
                if (mat != null) {
                    inv.setItem(20, new ItemStack(mat));
                }
                // Stops at the first input entry even if its material name is unknown.
                break;
            }
        }

        // Fuel indicator (slot 29)
        if (!"campfire".equals(data.type())) {
            // The element type is not checked here. A value under "allowed_fuels" that is not a
            // List throws ClassCastException.
            @SuppressWarnings("unchecked")
            List<String> allowedFuels = (List<String>) data.extraData().get("allowed_fuels");
            if (allowedFuels != null && !allowedFuels.isEmpty()) {
                // The first fuel's material is used as the icon, with COAL as the fallback when
                // its name is unknown.
                Material fuelIcon = parseMaterial(allowedFuels.get(0));
                if (fuelIcon == null) fuelIcon = Material.COAL;
                List<String> fuelLore = new ArrayList<>();
                fuelLore.add("&7Allowed fuels:");
                for (String f : allowedFuels) {
                    fuelLore.add("&8- &f" + f);
                }
                inv.setItem(29, GUIUtils.createItem(fuelIcon,
                        "&eFuel (" + allowedFuels.size() + " allowed)", fuelLore));
            } else {
                // A missing or empty fuel list is shown as any fuel.
                inv.setItem(29, GUIUtils.createItem(Material.COAL, "&7Fuel: &fAny", null));
            }
        }
    }

    /**
     * Lays out a stonecutter recipe: input → output.
     */
    private static void layoutStonecutting(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();
        for (String s : summary) {
            if (s.startsWith("input=")) {
                Material mat = parseMaterial(s.substring(6));
                if (mat != null) {
                    inv.setItem(20, new ItemStack(mat));
                }
                break;
            }
        }
        // Stonecutter icon in center
        inv.setItem(22, GUIUtils.createItem(Material.STONECUTTER, "&7Stonecutter", null));
    }

    /**
     * Lays out a brewing recipe graphically: the ingredient in slot 13, the
     * input potion in slot 20 and a brewing stand symbol in slot 22, next to
     * the result.
     */
    private static void layoutBrewing(Inventory inv, RecipeData data) {
        Material inputMat = null;
        String inputTypeKey = null;
        Material ingredient = null;

        // "input_type=" does not match the "input=" branch, because its sixth character is "_". A
        // later repeated entry overrides an earlier one.
        for (String s : data.ingredientSummary()) {
            if (s.startsWith("ingredient=")) {
                ingredient = parseMaterial(s.substring(11));
                if (ingredient != null) {
                    inv.setItem(13, new ItemStack(ingredient)); // ingredient above the stand
                }
            } else if (s.startsWith("input=")) {
                inputMat = parseMaterial(s.substring(6));
            } else if (s.startsWith("input_type=")) {
                // 11 is the length of "input_type=", the same as "ingredient=".
                inputTypeKey = s.substring(11);
            }
        }

        // Input potion item on the left
        if (inputMat != null) {
            ItemStack bottle = new ItemStack(inputMat);
            // The potion type is applied only when a type key was given and the input material has
            // potion meta.
            if (inputTypeKey != null && bottle.getItemMeta() instanceof PotionMeta pm) {
                PotionType pt = ItemBuilder.lookupPotionType(inputTypeKey);
                if (pt != null) {
                    // If setting the type fails, the meta is still written back and the bottle
                    // shows without that base type.
                    try { pm.setBasePotionType(pt); } catch (Throwable ignored) {}
                    bottle.setItemMeta(pm);
                }
            }
            // The bottle is placed after the loop, so its type applies whatever the entry order.
            inv.setItem(20, bottle); // center-left: input potion
        }

        // Brewing stand symbol in the center
        inv.setItem(22, GUIUtils.createItem(Material.BREWING_STAND, "&7Brewing Stand", null));
    }

    /**
     * Lays out a smithing recipe: template + base + addition → result.
     */
    private static void layoutSmithing(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();

        // Template (slot 19), base (slot 20), addition (slot 21)
        for (String s : summary) {
            // 9 is the length of "template=" and of "addition="; 5 is the length of "base=". A
            // repeated prefix overwrites the earlier item.
            if (s.startsWith("template=")) {
                Material mat = parseMaterial(s.substring(9));
                if (mat != null) {
                    inv.setItem(19, new ItemStack(mat));
                }
            } else if (s.startsWith("base=")) {
                Material mat = parseMaterial(s.substring(5));
                if (mat != null) {
                    inv.setItem(20, new ItemStack(mat));
                }
            } else if (s.startsWith("addition=")) {
                Material mat = parseMaterial(s.substring(9));
                if (mat != null) {
                    inv.setItem(21, new ItemStack(mat));
                }
            }
        }
    }

    /**
     * Fallback layout for unknown recipe types: list ingredients in a row.
     */
    private static void layoutGeneric(Inventory inv, RecipeData data) {
        List<String> summary = data.ingredientSummary();
        int[] slots = {19, 20, 21};
        int idx = 0;
        for (String s : summary) {
            if (idx >= slots.length) break;
            // Strip "key=" prefix if present
            String matName = s.contains("=") ? s.split("=", 2)[1] : s;
            Material mat = parseMaterial(matName);
            if (mat != null) {
                // Unknown names don't use up a slot.
                inv.setItem(slots[idx++], new ItemStack(mat));
            }
        }
    }

    /**
     * Builds the info lore for the center book item.
     */
    private static List<String> buildInfoLore(RecipeData data) {
        List<String> lore = new ArrayList<>();
        lore.add(ColorUtil.colorize("&7Type: &b" + data.type()));
        if (data.hasPermission()) {
            lore.add(ColorUtil.colorize("&7Permission: &d" + data.permission()));
        }
        if (data.hasCooldown()) {
            lore.add(ColorUtil.colorize("&7Cooldown: &6" + data.cooldownSeconds() + "s"));
        }
        if (data.hasMaxCrafts()) {
            lore.add(ColorUtil.colorize("&7Max crafts: &6" + data.maxCrafts()));
        }
        if (data.hasEffects()) {
            lore.add(ColorUtil.colorize("&7Has effects: &atrue"));
        }
        return lore;
    }

    /**
     * Trims and upper-cases the name, so " diamond " gives DIAMOND. Returns null for null or
     * unknown names instead of throwing.
     */
    private static Material parseMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            return Material.valueOf(s.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
