/*
 * Registers one result as a set of shaped recipes, one for every way two ingredients can sit next
 * to each other in a 3x3 grid. parse checks the two items and the direction. registerPlacements
 * walks the grid and builds a shape for both orders at each position, and addPlacement registers
 * each shape under a suffixed key. Every added key lands in registeredKeysOut and in the returned
 * list, and the first one becomes the showcase key.
 */
package dev.calriro.recipes.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Allows recipes like:
 *  result: CLAY, items: [GUNPOWDER, LAVA_BUCKET]
 * Players can place either ingredient in a slot and the other to the right/left/top/bottom.
 * Optional:
 *  direction: horizontal | vertical | both  (default: both)
 */
public final class AdjacentPairParser implements RecipeParser {
    @Override public String typeName() { return "adjacent_pair"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        // The cast throws ClassCastException if "items" is present but not a list, while a missing
        // list or any count other than two is reported as a failure.
        List<?> pair = (List<?>) entry.get("items");
        if (pair == null || pair.size() != 2) {
            return ParseResult.fail("adjacent_pair requires exactly two items in 'items'");
        }
        Material a = parseMaterial(String.valueOf(pair.get(0)));
        Material b = parseMaterial(String.valueOf(pair.get(1)));
        if (a == null || b == null) return ParseResult.fail("unknown items in 'items'");

        // Unrecognised direction values are ignored, so a typo such as "diagonal" silently keeps
        // the default of both.
        String direction = "both";
        Object d = entry.get("direction");
        if (d != null) {
            String s = String.valueOf(d).toLowerCase(Locale.ROOT).trim();
            if ("horizontal".equals(s) || "vertical".equals(s) || "both".equals(s)) direction = s;
        }

        List<NamespacedKey> placements = registerPlacements(key, result, a, b, direction, registeredKeysOut);
        // Succeeds if at least one placement was added, even when the server rejected others.
        if (placements.isEmpty()) return ParseResult.fail("no placements registered");

        // The first added key, which is normally h00_ab, or v00_ab when the direction is vertical.
        NamespacedKey showcase = placements.get(0);
        List<String> summary = List.of(a.name(), b.name(), "direction=" + direction);
        return ParseResult.okMulti(placements, showcase, summary);
    }

    private List<NamespacedKey> registerPlacements(NamespacedKey baseKey, ItemStack result,
                                                   Material a, Material b, String direction,
                                                   Set<NamespacedKey> registeredKeysOut) {
        List<NamespacedKey> keys = new ArrayList<>();

        // Horizontal pairs: (row,col) ↔ (row,col+1)
        if ("both".equals(direction) || "horizontal".equals(direction)) {
            // Each of the 3 rows has 2 starting columns, and each start is added in both orders,
            // giving 12 horizontal recipes. The vertical block adds another 12, so "both" tries
            // 24.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col <= 1; col++) {
                    // A at (row,col), B at (row,col+1)
                    String[] ab = emptyShape();
                    setChar(ab, row, col, 'A');
                    setChar(ab, row, col + 1, 'B');
                    // For row 1 and col 0, the key path becomes base_h10_ab and the shape is "
                    // ", "AB ", "   ".
                    NamespacedKey kab = suffixed(baseKey, "h" + row + col + "_ab");
                    if (addPlacement(kab, baseKey.getKey(), result, a, b, ab, registeredKeysOut)) keys.add(kab);

                    // B at (row,col), A at (row,col+1)
                    String[] ba = emptyShape();
                    setChar(ba, row, col, 'B');
                    setChar(ba, row, col + 1, 'A');
                    NamespacedKey kba = suffixed(baseKey, "h" + row + col + "_ba");
                    if (addPlacement(kba, baseKey.getKey(), result, a, b, ba, registeredKeysOut)) keys.add(kba);
                }
            }
        }

        // Vertical pairs: (row,col) ↔ (row+1,col)
        if ("both".equals(direction) || "vertical".equals(direction)) {
            // Mirrors the horizontal loop with rows and columns swapped: 3 columns times 2
            // starting rows times 2 orders.
            for (int col = 0; col < 3; col++) {
                for (int row = 0; row <= 1; row++) {
                    // A at (row,col), B at (row+1,col)
                    String[] ab = emptyShape();
                    setChar(ab, row, col, 'A');
                    setChar(ab, row + 1, col, 'B');
                    NamespacedKey kab = suffixed(baseKey, "v" + row + col + "_ab");
                    if (addPlacement(kab, baseKey.getKey(), result, a, b, ab, registeredKeysOut)) keys.add(kab);

                    // B at (row,col), A at (row+1,col)
                    String[] ba = emptyShape();
                    setChar(ba, row, col, 'B');
                    setChar(ba, row + 1, col, 'A');
                    NamespacedKey kba = suffixed(baseKey, "v" + row + col + "_ba");
                    if (addPlacement(kba, baseKey.getKey(), result, a, b, ba, registeredKeysOut)) keys.add(kba);
                }
            }
        }

        return keys;
    }

    private boolean addPlacement(NamespacedKey key, String group, ItemStack result, Material a, Material b,
                                 String[] shape, Set<NamespacedKey> out) {
        ShapedRecipe sr = new ShapedRecipe(key, result).shape(shape);
        sr.setIngredient('A', a);
        sr.setIngredient('B', b);
        sr.setGroup(group);
        boolean ok = RecipeParser.safeAddRecipe(sr);
        // Keys are recorded as each add succeeds, so a partial run still leaves the added
        // placements in out.
        if (ok) out.add(key);
        return ok;
    }

    /**
     * Returns a new array on each call, because setChar replaces rows in place and a reused array
     * would carry letters into the next shape.
     */
    private String[] emptyShape() {
        return new String[]{"   ", "   ", "   "};
    }

    private void setChar(String[] shape, int r, int c, char ch) {
        // Strings are immutable, so the row is copied to a char array, changed, and written back
        // into the array slot.
        char[] row = shape[r].toCharArray();
        row[c] = ch;
        shape[r] = new String(row);
    }

    private NamespacedKey suffixed(NamespacedKey base, String suffix) {
        // Keeps the namespace and appends "_" plus the suffix to the path, so base and h01_ba give
        // base_h01_ba.
        return new NamespacedKey(base.getNamespace(), base.getKey() + "_" + suffix);
    }

    /**
     * Tries Bukkit name matching, then legacy names, then the upper-cased enum constant, and gives
     * null for null, blank or unknown input.
     */
    private Material parseMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        Material m = Material.matchMaterial(s);
        if (m == null) m = Material.matchMaterial(s, true);
        if (m != null) return m;
        try { return Material.valueOf(s.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ex) { return null; }
    }
}
