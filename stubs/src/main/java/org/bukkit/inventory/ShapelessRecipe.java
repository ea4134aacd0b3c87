// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    /**
     * Ingredients are kept as stacks; Bukkit keeps RecipeChoice entries and also has
     * removeIngredient and getChoiceList, which this stub lacks.
     */
    private final List<ItemStack> ingredients = new ArrayList<>();
    private String group = "";

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        if (ingredients.size() >= 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        ingredients.add(new ItemStack(ingredient));
        return this;
    }

    public List<ItemStack> getIngredientList() {
        List<ItemStack> l = new ArrayList<>();
        for (ItemStack i : ingredients) l.add(i.clone());
        return l;
    }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public String toString() { return "ShapelessRecipe{" + key + " -> " + result + "}"; }
}
