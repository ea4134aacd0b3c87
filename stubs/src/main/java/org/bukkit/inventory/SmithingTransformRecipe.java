// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Bukkit's class extends SmithingRecipe; this stub implements Recipe directly.
 */
public class SmithingTransformRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice template, base, addition;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition) {
        this.key = key;
        this.result = result.clone();
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    /**
     * Choices come back as stored here; Bukkit returns clones.
     */
    public RecipeChoice getTemplate() { return template; }
    public RecipeChoice getBase() { return base; }
    public RecipeChoice getAddition() { return addition; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public String toString() { return "SmithingTransformRecipe{" + key + " -> " + result + "}"; }
}
