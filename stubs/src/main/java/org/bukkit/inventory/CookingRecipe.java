// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    /**
     * The source is kept as a one-item stack; Bukkit wraps it in a MaterialChoice, for which this
     * stub has no getter.
     */
    private final ItemStack input;
    private final float experience;
    private final int cookingTime;
    private String group = "";

    protected CookingRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
        this.key = key;
        this.result = result.clone();
        this.input = new ItemStack(source);
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public ItemStack getInput() { return input.clone(); }
    public float getExperience() { return experience; }
    public int getCookingTime() { return cookingTime; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + key + ": " + input.getType() + " -> " + result + "}"; }
}
