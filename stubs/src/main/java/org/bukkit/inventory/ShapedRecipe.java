// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    /**
     * Each symbol maps to an item stack here, while Bukkit keeps a RecipeChoice per symbol and
     * offers getChoiceMap, which this stub lacks.
     */
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();
    private String group = "";

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        for (String row : shape) {
            if (row == null || row.isEmpty() || row.length() > 3 || row.length() != shape[0].length())
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters, all of one length");
        }
        rows = shape.clone();
        Map<Character, ItemStack> old = new LinkedHashMap<>(ingredients);
        ingredients.clear();
        for (String row : rows) for (char c : row.toCharArray()) ingredients.put(c, c == ' ' ? null : old.get(c));
        return this;
    }

    /**
     * Only the Material form exists here; Bukkit also has RecipeChoice and MaterialData overloads.
     */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public String[] getShape() { return rows.clone(); }
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> m = new LinkedHashMap<>();
        ingredients.forEach((c, i) -> m.put(c, i == null ? null : i.clone()));
        return m;
    }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public String toString() { return "ShapedRecipe{" + key + " -> " + result + "}"; }
}
