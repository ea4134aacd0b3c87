/*
 * Builds one shaped crafting recipe from a list of shape rows and a map from symbol to material,
 * then registers it through safeAddRecipe. Any unknown ingredient aborts before anything is added,
 * and the key is recorded only once the add succeeds.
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

public final class ShapedParser implements RecipeParser {
    @Override public String typeName() { return "shaped"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        List<?> list = (List<?>) entry.get("shape");
        if (list == null || list.isEmpty()) return ParseResult.fail("missing shape");
        String[] shape = list.stream().map(Object::toString).toArray(String[]::new);

        Map<?, ?> ing = (Map<?, ?>) entry.get("ingredients");
        if (ing == null) return ParseResult.fail("missing ingredients");

        ShapedRecipe sr = new ShapedRecipe(key, result).shape(shape);
        List<String> summary = new ArrayList<>();
        for (var e : ing.entrySet()) {
            // Only the first character of each ingredient key is used, so "Apple" maps to 'A'. An
            // empty key string throws StringIndexOutOfBoundsException.
            char c = e.getKey().toString().charAt(0);
            Material m = parseMaterial(String.valueOf(e.getValue()));
            // Returning here leaves the recipe unregistered, even if earlier ingredients resolved.
            if (m == null) return ParseResult.fail("unknown ingredient " + e.getValue());
            sr.setIngredient(c, m);
            // Summary entries follow the map's iteration order, for example "A=IRON_INGOT".
            summary.add(c + "=" + m.name());
        }
        // The group is the key's path without the namespace.
        sr.setGroup(key.getKey());
        boolean ok = RecipeParser.safeAddRecipe(sr);
        if (ok) {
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
