/*
 * Builds plain furnace recipes for the shared cooking parser, defaulting to 200 ticks when the
 * entry gives no usable cooking_time.
 */
package dev.calriro.recipes.parsers;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;

public final class FurnaceParser extends AbstractCookingParser {
    @Override public String typeName() { return "furnace"; }

    @Override
    protected CookingRecipe<?> createRecipe(NamespacedKey key, ItemStack result,
                                            Material input, float experience, int cookingTime) {
        // Gets its input, experience and time already parsed and defaulted by
        // AbstractCookingParser.parse.
        return new FurnaceRecipe(key, result, input, experience, cookingTime);
    }

    @Override
    protected int defaultCookingTime() { return 200; }
}
