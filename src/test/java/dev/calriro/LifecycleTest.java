/*
 * Covers plugin start-up, persistence and metrics. One config holds every recipe type plus one
 * entry with an unknown material, so a single start checks registration, the failure report and
 * the load log line. A craft is then followed through the tick-driven autosave, the save on
 * disable and a reload after restart. Other tests check that the default config is written when
 * absent and kept once edited, and that the bStats charts reflect the config now loaded.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import dev.calriro.integration.MetricsSetup;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.bstats.MetricsBase;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.CustomChart;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.Test;
import standin.StandInCraftingInventory;
import standin.StandInPlayer;

class LifecycleTest extends ServerTest {

    /**
     * Eleven entries: ten load and the bad one fails on NO_SUCH; brew_r loads without becoming a
     * Bukkit recipe.
     */
    static final String CONFIG = """
            world_filter: {whitelistworldoff: false, worlds: [world]}
            remove_by_output: [TORCH]
            custom_recipes:
              - {key: shaped_r, type: shaped, shape: [DD], ingredients: {D: DIAMOND}, result: {item: EMERALD}, cooldown: 60}
              - {key: shapeless_r, type: shapeless, ingredients: [STONE, DIRT], result: {item: CLAY}}
              - {key: pair, type: adjacent_pair, items: [GUNPOWDER, SAND], result: {item: TNT}}
              - {key: furnace_r, type: furnace, input: IRON_ORE, result: {item: IRON_INGOT}}
              - {key: blast_r, type: blasting, input: RAW_IRON, result: {item: IRON_BLOCK}}
              - {key: smoke_r, type: smoking, input: BEEF, result: {item: COOKED_BEEF}}
              - {key: camp_r, type: campfire, input: POTATO, result: {item: BAKED_POTATO}}
              - {key: cut_r, type: stonecutting, input: COBBLESTONE, result: {item: STONE_BRICKS}}
              - {key: smith_r, type: smithing_transform, template: NETHERITE_UPGRADE_SMITHING_TEMPLATE, base: DIAMOND_SWORD, addition: NETHERITE_INGOT, result: {item: NETHERITE_SWORD}}
              - {key: brew_r, type: brewing, ingredient: SUGAR, input: {item: POTION, potion_type: AWKWARD}, result: {item: POTION, potion_type: SWIFTNESS}}
              - {key: bad, type: shaped, shape: [X], ingredients: {X: NO_SUCH}, result: {item: STICK}}
            """;

    /**
     * shaped_r is [DD] of DIAMOND, so two diamonds in the workbench matrix match it; the craft
     * must not be cancelled for the crafter count to advance.
     */
    static void craft(StandInPlayer p, Material m) {
        StandInCraftingInventory wb = new StandInCraftingInventory(InventoryType.WORKBENCH, p.getLocation());
        p.openInventory(wb);
        wb.setMatrix(new ItemStack(m), new ItemStack(m));
        assertFalse(p.craft(ClickType.LEFT).isCancelled());
        p.closeInventory();
    }

    private int crafts(StandInPlayer p) {
        // Reads players.<uuid>.shaped_r.tc from disk; getInt gives 0 when the path is absent.
        return YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"))
                .getInt("players." + p.getUniqueId() + ".shaped_r.tc");
    }

    @Test
    void enableLoadsEveryTypeAndCraftsAreSavedOnAutosaveAndDisable() throws Exception {
        start(CONFIG);
        Map.of("shaped_r", ShapedRecipe.class, "shapeless_r", ShapelessRecipe.class, "furnace_r", FurnaceRecipe.class,
                "blast_r", BlastingRecipe.class, "smoke_r", SmokingRecipe.class, "camp_r", CampfireRecipe.class,
                "cut_r", StonecuttingRecipe.class, "smith_r", SmithingTransformRecipe.class, "pair_h00_ab", ShapedRecipe.class)
                .forEach((k, c) -> assertInstanceOf(c, Bukkit.getRecipe(new NamespacedKey("calriro", k)), k));
        // With no direction set, the pair gets 24 placements: 12 horizontal and 12 vertical.
        assertEquals(24, server.recipes().stream().filter(r -> ((Keyed) r).getKey().toString().startsWith("calriro:pair_")).count());
        assertNull(Bukkit.getRecipe(new NamespacedKey("calriro", "brew_r")));
        assertNull(Bukkit.getRecipe(new NamespacedKey("calriro", "bad")));
        var bad = plugin.getLastReport().customs().stream().filter(s -> !s.added()).toList();
        assertEquals(1, bad.size());
        assertEquals("calriro:bad", bad.get(0).key());
        assertTrue(bad.get(0).error().contains("NO_SUCH"), bad.get(0).error());
        // added=10 counts brew_r even though Bukkit holds no recipe for it: 11 entries minus 1
        // failure.
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("[CalriRo] Custom recipes: added=10, failed=1")));

        StandInPlayer p = server.join("Steve");
        p.chat("/ls help");
        assertTrue(p.messages().get(0).contains("CalriRo"), p.messages().toString());
        craft(p, Material.DIAMOND);
        // After 5999 ticks no save has happened; the 6000th tick triggers it. awaitAsync waits for
        // the write to finish before the file is checked.
        server.tick(5999);
        server.awaitAsync();
        assertFalse(dataFile("playerdata.yml").exists());
        server.tick(1);
        server.awaitAsync();
        assertEquals(1, crafts(p));
        // The file is deleted so that the disable step must write it again from memory.
        Files.delete(dataFile("playerdata.yml").toPath());
        server.disablePlugin(plugin);
        assertEquals(1, crafts(p));

        server.shutdown();
        start(null);
        // After a full restart, the craft count is loaded back from disk into the cooldown
        // manager.
        assertEquals(1, plugin.getCooldownManager().getTotalCrafts(p.getUniqueId(), "shaped_r"));
    }

    @Test
    void defaultConfigIsWrittenWhenAbsentAndAnEditedOneKept() throws Exception {
        start(null);
        File cfg = dataFile("config.yml");
        // The first start copies the jar's config.yml byte for byte.
        assertArrayEquals(plugin.getResource("config.yml").readAllBytes(), Files.readAllBytes(cfg.toPath()));
        String edited = "custom_recipes:\n  - {key: kept, type: shapeless, ingredients: [DIRT], result: {item: CLAY}}\n";
        writeConfig(edited);
        server.shutdown();
        start(null);
        // A later start keeps the edited file as written and loads its recipe.
        assertEquals(edited, Files.readString(cfg.toPath()));
        assertNotNull(Bukkit.getRecipe(new NamespacedKey("calriro", "kept")));
    }

    private static String chart(String id, String value) {
        // Builds the JSON a simple bStats chart sends. value goes in raw, so string values must
        // carry their own quotes, as in "\"Yes\"".
        return "{\"chartId\":\"" + id + "\",\"data\":{\"value\":" + value + "}}";
    }

    @SuppressWarnings("unchecked")
    private Set<String> charts(Metrics m) throws Exception {
        // Reads the private chart set through reflection. Each chart is rendered with an error
        // handler that fails the test, so a chart that throws cannot pass silently.
        Field base = Metrics.class.getDeclaredField("metricsBase"), set = MetricsBase.class.getDeclaredField("customCharts");
        base.setAccessible(true);
        set.setAccessible(true);
        Set<String> out = new TreeSet<>();
        for (CustomChart c : (Set<CustomChart>) set.get(base.get(m))) out.add(c.getRequestJsonObject((s, t) -> fail(s, t), true).toString());
        return out;
    }

    @Test
    void metricsChartsAnswerFromTheLoadedConfig() throws Exception {
        start(CONFIG);
        // The charts pull from plugin::getLastReport on every render, so after ls reload they show
        // two blocked outputs, one recipe, and "No" because the new config has no world_filter.
        Metrics m = MetricsSetup.init(plugin, plugin.getLoader(), plugin::getLastReport);
        assertEquals(Set.of(chart("blocked_outputs", "1"), chart("custom_recipes_loaded", "10"),
                chart("world_filter_active", "\"Yes\"")), charts(m));
        writeConfig("remove_by_output: [TORCH, STICK]\ncustom_recipes:\n"
                + "  - {key: one, type: shapeless, ingredients: [DIRT], result: {item: CLAY}}\n");
        server.dispatchCommand(server.getConsoleSender(), "ls reload");
        assertEquals(Set.of(chart("blocked_outputs", "2"), chart("custom_recipes_loaded", "1"),
                chart("world_filter_active", "\"No\"")), charts(m));
    }
}
