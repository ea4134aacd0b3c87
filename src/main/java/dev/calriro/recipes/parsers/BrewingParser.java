/*
 * Validates a brewing stand entry and returns a summary of what it resolved. parse resolves the
 * ingredient and accepts the input either as a plain material name or as a map with item and
 * optional potion_type. That input must be one of the three potion bottle materials. On success
 * the key is recorded in registeredKeysOut.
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

/**
 * Parses brewing stand recipes.
 * Format:
 *   ingredient: GLOWSTONE_DUST
 *   input:
 *     item: POTION
 *     potion_type: AWKWARD   # optional
 */
public final class BrewingParser implements RecipeParser {
    @Override public String typeName() { return "brewing"; }

    @Override
    public ParseResult parse(NamespacedKey key, Map<?, ?> entry, ItemStack result, Set<NamespacedKey> registeredKeysOut) {
        Material ingredient = parseMaterial(String.valueOf(entry.get("ingredient")));
        if (ingredient == null) return ParseResult.fail("unknown brewing ingredient material");

        Object inputRaw = entry.get("input");
        Material inputMat = null;
        String inputPotionTypeKey = null;
        // A map input reads "item" and "potion_type". Any other non-null value is treated as the
        // material name itself, and a missing input leaves inputMat null.
        if (inputRaw instanceof Map<?, ?> inputMap) {
            Object itemObj = inputMap.get("item");
            if (itemObj != null) inputMat = parseMaterial(String.valueOf(itemObj));
            Object ptObj = inputMap.get("potion_type");
            // The potion type is kept as raw text and only shown in the summary; nothing here
            // checks it against a known type.
            if (ptObj != null) inputPotionTypeKey = String.valueOf(ptObj);
        } else if (inputRaw != null) {
            inputMat = parseMaterial(String.valueOf(inputRaw));
        }
        if (inputMat == null) return ParseResult.fail("unknown brewing input material");
        // For example, "input: WATER_BUCKET" resolves to a material but still fails this check.
        if (inputMat != Material.POTION && inputMat != Material.SPLASH_POTION && inputMat != Material.LINGERING_POTION) {
            return ParseResult.fail("brewing input must be POTION, SPLASH_POTION, or LINGERING_POTION");
        }

        // Only validates the entry and records the key; nothing is added to Bukkit here.
        registeredKeysOut.add(key);
        List<String> summary = new ArrayList<>();
        summary.add("ingredient=" + ingredient.name());
        summary.add("input=" + inputMat.name());
        // input_type appears only when potion_type was given.
        if (inputPotionTypeKey != null) summary.add("input_type=" + inputPotionTypeKey);
        return ParseResult.ok(key, summary);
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
