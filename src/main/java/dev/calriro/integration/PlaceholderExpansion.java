/*
 * Exposes recipe totals and per-player craft statistics to PlaceholderAPI under the calriro
 * identifier. onPlaceholderRequest matches params against fixed names and prefixes, looks recipes
 * up in the loader's data map and per-player counts in the CooldownManager, and returns the value
 * as a string. Returning true from persist keeps the expansion registered when PlaceholderAPI
 * reloads.
 */
package dev.calriro.integration;

import dev.calriro.data.CooldownManager;
import dev.calriro.recipes.RecipeData;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.recipes.RecipeReport;

import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI integration for CalriRo.
 * <p>
 * Placeholders:
 * <ul>
 *   <li><b>%calriro_recipes_count%</b> — total recipes registered</li>
 *   <li><b>%calriro_recipes_loaded%</b> — recipes that added successfully</li>
 *   <li><b>%calriro_cooldown_&lt;key&gt;%</b> — remaining cooldown seconds (0 = ready)</li>
 *   <li><b>%calriro_crafts_&lt;key&gt;%</b> — total crafts of this recipe by the player</li>
 *   <li><b>%calriro_crafts_remaining_&lt;key&gt;%</b> — crafts left before hitting the maximum</li>
 * </ul>
 */
public final class PlaceholderExpansion extends me.clip.placeholderapi.expansion.PlaceholderExpansion {

    private final JavaPlugin plugin;
    private final RecipeLoader loader;
    private final CooldownManager cooldownManager;
    private final Supplier<RecipeReport> reportSupplier;

    public PlaceholderExpansion(JavaPlugin plugin,
                                 RecipeLoader loader,
                                 CooldownManager cooldownManager,
                                 Supplier<RecipeReport> reportSupplier) {
        this.plugin = plugin;
        this.loader = loader;
        this.cooldownManager = cooldownManager;
        this.reportSupplier = reportSupplier;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "calriro";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Counts every entry in the loader's recipe data map, whether or not the recipe was added
        // successfully.
        if ("recipes_count".equals(params)) {
            return String.valueOf(loader.getRecipeDataMap().size());
        }
        if ("recipes_loaded".equals(params)) {
            RecipeReport report = reportSupplier.get();
            return String.valueOf(report.customs().stream().filter(RecipeReport.Single::added).count());
        }
        // Each per-player branch requires a player; without one the request falls through to the
        // final null.
        if (params.startsWith("cooldown_") && player != null) {
            String recipeKey = params.substring("cooldown_".length());
            RecipeData data = loader.getRecipeDataMap().get(recipeKey);
            // An unknown recipe key reads as "0", the same value as a recipe that is ready.
            if (data == null) return "0";
            int remaining = cooldownManager.getRemainingCooldown(
                    player.getUniqueId(), recipeKey, data.cooldownSeconds());
            return String.valueOf(remaining);
        }
        // Must be tested before the crafts_ branch, because "crafts_remaining_x" also starts with
        // "crafts_" and would otherwise look up the key "remaining_x".
        if (params.startsWith("crafts_remaining_") && player != null) {
            String recipeKey = params.substring("crafts_remaining_".length());
            RecipeData data = loader.getRecipeDataMap().get(recipeKey);
            if (data == null || !data.hasMaxCrafts()) return "unlimited";
            int crafted = cooldownManager.getTotalCrafts(player.getUniqueId(), recipeKey);
            // The result is clamped at zero: with maxCrafts 5 and 7 recorded crafts it returns "0"
            // rather than "-2".
            return String.valueOf(Math.max(0, data.maxCrafts() - crafted));
        }
        if (params.startsWith("crafts_") && player != null) {
            String recipeKey = params.substring("crafts_".length());
            // The key goes straight to the CooldownManager with no recipe lookup, so any key
            // returns a count.
            return String.valueOf(cooldownManager.getTotalCrafts(player.getUniqueId(), recipeKey));
        }
        // Null tells PlaceholderAPI that this expansion does not handle the request.
        return null;
    }
}
