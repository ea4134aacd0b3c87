/*
 * Builds blast furnace recipes for the shared cooking parser, defaulting to 100 ticks when the
 * entry gives no usable cooking_time.
 */
package dev.calriro.recipes.parsers;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

public final class BlastingParser extends AbstractCookingParser {
    @Override public String typeName() { return "blasting"; }

    @Override
    protected CookingRecipe<?> createRecipe(NamespacedKey key, ItemStack result,
                                            Material input, float experience, int cookingTime) {
        // Receives the input, experience and time already parsed and defaulted by
        // AbstractCookingParser.parse.
        return new BlastingRecipe(key, result, input, experience, cookingTime);
    }

    @Override
    protected int defaultCookingTime() { return 100; }
}
