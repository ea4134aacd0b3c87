/*
 * Builds a stonecutter recipe with one input material and registers it through safeAddRecipe,
 * recording the key only on success.
 */
package dev.calriro.recipes.parsers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.StonecuttingRecipe;

public final class StonecuttingParser implements RecipeParser {
    @Override public String typeName() { return "stonecutting"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        // A missing input becomes the text "null", and that is what the failure message will show.
        String inputStr = String.valueOf(entry.get("input"));
        Material input = parseMaterial(inputStr);
        if (input == null) return ParseResult.fail("unknown input material: " + inputStr);
        StonecuttingRecipe recipe = new StonecuttingRecipe(key, result, input);
        // The group is the key's path, matching how the crafting and cooking parsers group their
        // recipes.
        recipe.setGroup(key.getKey());
        boolean ok = RecipeParser.safeAddRecipe(recipe);
        if (ok) {
            registeredKeysOut.add(key);
            return ParseResult.ok(key, List.of("input=" + input.name()));
        }
        return ParseResult.fail("Bukkit.addRecipe returned false");
    }

    /**
     * Tries Bukkit name matching, then legacy names, then the upper-cased enum constant, and
     * returns null when none match.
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
