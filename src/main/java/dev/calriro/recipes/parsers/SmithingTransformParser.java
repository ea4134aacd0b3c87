/*
 * Builds a smithing table transform recipe from template, base and addition material names, wraps
 * each one as a single-material choice, and registers it through safeAddRecipe.
 */
package dev.calriro.recipes.parsers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.SmithingTransformRecipe;

public final class SmithingTransformParser implements RecipeParser {
    @Override public String typeName() { return "smithing_transform"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        // All three names are resolved before any is checked. When several are unknown, the error
        // names the first of template, base and addition.
        Material template = parseMaterial(String.valueOf(entry.get("template")));
        Material base = parseMaterial(String.valueOf(entry.get("base")));
        Material addition = parseMaterial(String.valueOf(entry.get("addition")));
        if (template == null) return ParseResult.fail("unknown template material");
        if (base == null) return ParseResult.fail("unknown base material");
        if (addition == null) return ParseResult.fail("unknown addition material");

        // Unlike the crafting and cooking parsers, this one sets no group on the recipe.
        SmithingTransformRecipe recipe = new SmithingTransformRecipe(
            key, result,
            new RecipeChoice.MaterialChoice(template),
            new RecipeChoice.MaterialChoice(base),
            new RecipeChoice.MaterialChoice(addition)
        );
        boolean ok = RecipeParser.safeAddRecipe(recipe);
        if (ok) {
            // The key is recorded and the summary built only after a successful add, and a
            // rejected add returns a failure with no keys.
            registeredKeysOut.add(key);
            List<String> summary = List.of(
                "template=" + template.name(),
                "base=" + base.name(),
                "addition=" + addition.name()
            );
            return ParseResult.ok(key, summary);
        }
        return ParseResult.fail("Bukkit.addRecipe returned false");
    }

    /**
     * Returns null for null, blank or unresolvable names, and the checks in parse turn that into a
     * failure.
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
