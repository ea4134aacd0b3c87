package dev.calriro.recipes.parsers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Contract for recipe type parsers.
 * Implementations should be stateless or internally thread-safe.
 */
public interface RecipeParser {
    /** The recipe type name this parser handles, e.g. "shapeless", "furnace", etc. */
    String typeName();

    /**
     * Parse a single recipe entry.
     * @param baseKey           The final (namespaced) key of the recipe to register
     * @param entry             The map describing the recipe
     * @param result            The result item (already built)
     * @param registeredKeysOut Receives all registered keys
     */
    ParseResult parse(NamespacedKey baseKey,
                      Map<?, ?> entry,
                      ItemStack result,
                      Set<NamespacedKey> registeredKeysOut);

    /** Result object for parsing a recipe. */
    record ParseResult(
        boolean success,
        String error,
        List<NamespacedKey> allKeys,     // all keys registered (more than one for multi-placement recipes)
        NamespacedKey showcaseKey,       // key to display for the recipe
        List<String> ingredientSummary   // short ingredient description
    ) {
        /**
         * On single-key success, the key is both the only entry of allKeys and the showcase, and
         * error is "".
         */
        public static ParseResult ok(NamespacedKey key, List<String> ingredients) {
            return new ParseResult(true, "", List.of(key), key, ingredients);
        }
        public static ParseResult okMulti(List<NamespacedKey> keys, NamespacedKey showcase, List<String> ingredients) {
            return new ParseResult(true, "", keys, showcase, ingredients);
        }
        /**
         * A failure carries empty lists and a null showcaseKey, so callers must check success
         * first.
         */
        public static ParseResult fail(String error) {
            return new ParseResult(false, error, List.of(), null, List.of());
        }
    }

    /** Shared add for all parsers; replaces any recipe already registered under the same key. */
    static boolean safeAddRecipe(Recipe recipe) {
        // A recipe without a key cannot be looked up, so it goes straight to addRecipe.
        if (recipe instanceof Keyed k) {
            NamespacedKey key = k.getKey();
            // Removing first lets a reload replace a recipe with the same key. If addRecipe then
            // returns false, the old recipe stays removed.
            if (Bukkit.getRecipe(key) != null) Bukkit.removeRecipe(key);
        }
        return Bukkit.addRecipe(recipe);
    }
}
