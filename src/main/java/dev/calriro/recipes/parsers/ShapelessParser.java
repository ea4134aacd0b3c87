/*
 * Builds one shapeless crafting recipe from a list of material names and registers it through
 * safeAddRecipe. The first unknown name fails the whole entry before anything is added.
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
import org.bukkit.inventory.ShapelessRecipe;

public final class ShapelessParser implements RecipeParser {
    @Override public String typeName() { return "shapeless"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        // A missing or empty list fails, and a value that is present but not a list throws
        // ClassCastException from the cast.
        List<?> list = (List<?>) entry.get("ingredients");
        if (list == null || list.isEmpty()) return ParseResult.fail("missing ingredients");

        ShapelessRecipe sl = new ShapelessRecipe(key, result);
        List<String> summary = new ArrayList<>();
        for (Object o : list) {
            Material m = parseMaterial(String.valueOf(o));
            if (m == null) return ParseResult.fail("unknown ingredient " + o);
            // Each entry adds one ingredient, so listing GUNPOWDER twice requires two gunpowder in
            // the grid.
            sl.addIngredient(m);
            summary.add(m.name());
        }
        sl.setGroup(key.getKey());
        boolean ok = RecipeParser.safeAddRecipe(sl);
        if (ok) {
            // registeredKeysOut gains the key only when the server accepted the recipe.
            registeredKeysOut.add(key);
            return ParseResult.ok(key, summary);
        }
        return ParseResult.fail("Bukkit.addRecipe returned false");
    }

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
