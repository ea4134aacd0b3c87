// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class StonecuttingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    /**
     * Kept as a single stack; Bukkit stores a RecipeChoice and also offers getInputChoice.
     */
    private final ItemStack input;
    private String group = "";

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, Material source) {
        this.key = key;
        this.result = result.clone();
        this.input = new ItemStack(source);
    }

    public ItemStack getInput() { return input.clone(); }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public String toString() { return "StonecuttingRecipe{" + key + ": " + input.getType() + " -> " + result + "}"; }
}
