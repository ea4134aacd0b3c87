/*
 * Starts bStats metrics for the plugin and registers three custom charts whose values are computed
 * each time bStats collects data, reading the recipe loader and the current recipe report at that
 * moment. The caller holds on to the returned Metrics instance.
 */
package dev.calriro.integration;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.recipes.RecipeReport;

import java.util.function.Supplier;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Initialises bStats.
 */
public final class MetricsSetup {

    private static final int BSTATS_PLUGIN_ID = 29583;

    /**
     * The private constructor blocks instantiation, since the class only offers the static init.
     */
    private MetricsSetup() {
    }

    /**
     * Start bStats and register custom charts.
     *
     * @param plugin       plugin instance
     * @param loader       recipe loader
     * @param reportSupplier supplies the live RecipeReport for chart data
     */
    public static Metrics init(JavaPlugin plugin, RecipeLoader loader, Supplier<RecipeReport> reportSupplier) {
        Metrics m = new Metrics(plugin, BSTATS_PLUGIN_ID);

        // The supplier is called on every collection, so a replaced report is picked up. Only
        // custom entries whose add succeeded are counted, and the long total is narrowed to int
        // for the chart.
        m.addCustomChart(new SingleLineChart("custom_recipes_loaded", () -> {
            long ok = 0L;
            for (RecipeReport.Single s : reportSupplier.get().customs()) {
                if (s.added()) ok++;
            }
            return (int) ok;
        }));

        m.addCustomChart(new SimplePie("world_filter_active", () ->
                loader.isWorldFilterActive() ? "Yes" : "No"));

        m.addCustomChart(new SingleLineChart("blocked_outputs", () ->
                loader.getBlockedOutputs().size()));
        return m;
    }
}
