/*
 * Builds campfire recipes for the shared cooking parser, defaulting to 600 ticks when the entry
 * gives no usable cooking_time.
 */
package dev.calriro.recipes.parsers;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

public final class CampfireParser extends AbstractCookingParser {
    @Override public String typeName() { return "campfire"; }

    @Override
    protected CookingRecipe<?> createRecipe(NamespacedKey key, ItemStack result,
                                            Material input, float experience, int cookingTime) {
        // Receives the input, experience and time after AbstractCookingParser.parse has parsed and
        // defaulted them.
        return new CampfireRecipe(key, result, input, experience, cookingTime);
    }

    @Override
    protected int defaultCookingTime() { return 600; }
}
