/*
 * Turns one config entry into a furnace-style cooking recipe and registers it with the server,
 * while subclasses supply only the concrete recipe object and the fallback cooking time. parse
 * resolves the input material and reads experience and cooking time with lenient defaults. It then
 * builds the recipe through createRecipe, groups it by the key's path and adds it through the
 * shared safeAddRecipe. The key goes into registeredKeysOut only after that add succeeds.
 */
package dev.calriro.recipes.parsers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

/** Shared logic for Furnace/Blasting/Smoking/Campfire parsers. */
public abstract class AbstractCookingParser implements RecipeParser {

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        // A missing "input" key becomes the text "null" here, and that text goes through the same
        // material lookup as any other name.
        String inputStr = String.valueOf(entry.get("input"));
        Material input = parseMaterial(inputStr);
        if (input == null) {
            return ParseResult.fail("unknown input material: " + inputStr);
        }

        // Missing or non-numeric experience falls back to 0, so "1.5" gives 1.5f and "abc" gives
        // 0f.
        float experience = parseFloat(entry.get("experience"), 0f);
        // Integer.parseInt rejects decimals, so "150" gives 150 ticks, while "150.0" or a missing
        // value falls back to the subclass default.
        int cookingTime = parseInt(entry.get("cooking_time"), defaultCookingTime());

        CookingRecipe<?> recipe = createRecipe(key, result, input, experience, cookingTime);
        recipe.setGroup(key.getKey());
        boolean ok = RecipeParser.safeAddRecipe(recipe);
        if (ok) {
            registeredKeysOut.add(key);
            List<String> summary = List.of(
                "input=" + input.name(),
                "exp=" + experience,
                "time=" + cookingTime + "t"
            );
            return ParseResult.ok(key, summary);
        }
        return ParseResult.fail("Bukkit.addRecipe returned false");
    }

    /** Constructs the concrete CookingRecipe instance (FurnaceRecipe etc.). */
    protected abstract CookingRecipe<?> createRecipe(NamespacedKey key, ItemStack result,
                                                     Material input, float experience, int cookingTime);

    /**
     * Ticks to use when cooking_time is absent or not a plain whole number; each subclass returns
     * its own fixed value.
     */
    protected abstract int defaultCookingTime();

    /**
     * Tries Bukkit name matching first, modern names before legacy ones, then the upper-cased enum
     * constant. Null or blank input gives null.
     */
    private Material parseMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        Material m = Material.matchMaterial(s);
        if (m == null) m = Material.matchMaterial(s, true);
        if (m != null) return m;
        // Reached only when both matchMaterial lookups return null, and an unknown name returns
        // null here instead of throwing.
        try { return Material.valueOf(s.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ex) { return null; }
    }

    private float parseFloat(Object obj, float def) {
        try { return Float.parseFloat(String.valueOf(obj)); } catch (Exception e) { return def; }
    }
    private int parseInt(Object obj, int def) {
        try { return Integer.parseInt(String.valueOf(obj)); } catch (Exception e) { return def; }
    }
}
