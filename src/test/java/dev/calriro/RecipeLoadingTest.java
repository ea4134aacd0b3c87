/*
 * Checks how config entries become server recipes. The tests cover the result-item fields,
 * adjacent-pair placements, material-name resolution, the failure report for bad entries, and
 * vanilla removal by output, by world filter and by replace_existing. Most tests check through the
 * Bukkit recipe registry or the server log. reload() writes new YAML and runs ls reload, so it can
 * check that recipes added by the previous load are removed and that removed vanilla recipes come
 * back.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

import standin.StandInItemMeta;
import standin.StandInPotionMeta;

class RecipeLoadingTest extends ServerTest {

    private boolean has(String key) {
        return Bukkit.getRecipe(NamespacedKey.fromString(key)) != null;
    }

    private ItemStack result(String key) {
        return Bukkit.getRecipe(NamespacedKey.fromString(key)).getResult();
    }

    private void reload(String yaml) throws IOException {
        writeConfig(yaml);
        server.dispatchCommand(server.getConsoleSender(), "ls reload");
    }

    private long count(String prefix) {
        // Matches on the recipe's toString containing "{calriro:" followed by the prefix, so
        // count("both_h") counts only the horizontal placements of both.
        return server.recipes().stream().filter(r -> r.toString().contains("{calriro:" + prefix)).count();
    }

    @Test
    void reloadRemovesWhatTheLastLoadAddedAndRegistersTheNewSet() throws IOException {
        start("""
            custom_recipes:
            - {key: a, type: shapeless, ingredients: [DIRT], result: {item: STONE}}
            - {key: b, type: furnace, input: SAND, result: {item: GLASS}}
            """);
        assertTrue(has("calriro:a") && has("calriro:b"));
        reload("""
            custom_recipes:
            - {key: b, type: furnace, input: COBBLESTONE, result: {item: STONE}}
            - {key: c, type: stonecutting, input: STONE, result: {item: STONE_BRICKS}}
            """);
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("§aCalriRo reloaded in ")));
        // a, absent from the new file, is gone and c is added. b keeps its key but gets the new
        // input and result, so the old definition is not left behind.
        assertFalse(has("calriro:a"));
        assertTrue(has("calriro:c"));
        FurnaceRecipe b = (FurnaceRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:b"));
        assertEquals(Material.COBBLESTONE, b.getInput().getType());
        assertEquals(Material.STONE, b.getResult().getType());
        // Only the last load line is read, and it counts the new set alone: b and c give added=2.
        assertEquals("[CalriRo] [CalriRo] Custom recipes: added=2, failed=0", server.log().stream()
                .filter(l -> l.contains("Custom recipes: added=")).reduce((x, y) -> y).orElseThrow());
    }

    @Test
    void everyResultKeyReachesTheRegisteredResultAndUnknownValuesAreSkipped() throws IOException {
        start("""
            custom_recipes:
            - key: blade
              type: shapeless
              ingredients: [DIAMOND, STICK]
              result:
                item: DIAMOND_SWORD
                amount: 2
                name: "&bBlade"
                lore: ["&7Sharp", plain]
                enchantments: ["SHARPNESS:5", "unbreaking:2", "NOPE:1"]
                custom_model_data: 7
            - {key: brew, type: shapeless, ingredients: [SUGAR], result: {item: POTION, potion_type: "minecraft:strength"}}
            - {key: odd, type: shapeless, ingredients: [APPLE], result: {item: POTION, potion_type: BOGUS}}
            """);
        ItemStack blade = result("calriro:blade");
        assertEquals(Material.DIAMOND_SWORD, blade.getType());
        assertEquals(2, blade.getAmount());
        StandInItemMeta m = (StandInItemMeta) blade.getItemMeta();
        // & codes become § in the name and lore, while the uncoloured lore line "plain" passes
        // through unchanged.
        assertEquals("§bBlade", m.getDisplayName());
        assertEquals(List.of("§7Sharp", "plain"), m.getLore());
        // Enchantment names match case-insensitively ("unbreaking:2"), and NOPE is skipped with a
        // warning, leaving 2 enchantments.
        assertEquals(2, m.getEnchants().size());
        assertEquals(5, m.getEnchantLevel(Enchantment.SHARPNESS));
        assertEquals(2, m.getEnchantLevel(Enchantment.UNBREAKING));
        assertEquals(7, m.getCustomModelData());
        // potion_type accepts a namespaced lowercase name; BOGUS leaves the base type null with a
        // warning, yet the recipe still registers.
        assertEquals(PotionType.STRENGTH, ((StandInPotionMeta) result("calriro:brew").getItemMeta()).getBasePotionType());
        assertNull(((StandInPotionMeta) result("calriro:odd").getItemMeta()).getBasePotionType());
        List<String> log = server.log();
        assertTrue(log.contains("WARNING [CalriRo] [CalriRo] Unknown enchantment: NOPE"), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("Unknown potion_type: 'BOGUS'")));
    }

    @Test
    void adjacentPairRegistersTwentyFourPlacementsForBothAndTwelveForOneDirection() throws IOException {
        start("""
            custom_recipes:
            - {key: both, type: adjacent_pair, items: [GUNPOWDER, LAVA_BUCKET], result: {item: CLAY}}
            - {key: hor, type: adjacent_pair, items: [GUNPOWDER, SAND], direction: horizontal, result: {item: CLAY}}
            - {key: ver, type: adjacent_pair, items: [GUNPOWDER, DIRT], direction: VERTICAL, result: {item: CLAY}}
            """);
        // Each direction gives 12: a two-cell line fits 6 ways in a 3x3 grid (3 lines x 2
        // offsets), and each fit is placed in both item orders. Both directions together give 24.
        assertEquals(24, count("both_"));
        assertEquals(12, count("both_h"));
        assertEquals(12, count("hor_h"));
        assertEquals(0, count("hor_v"));
        // direction is matched case-insensitively, so VERTICAL acts like vertical.
        assertEquals(12, count("ver_v"));
        assertEquals(0, count("ver_h"));
        ShapedRecipe r = (ShapedRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:both_v12_ba"));
        // In both_v12_ba, B (LAVA_BUCKET, the second item) sits in row 1 and A (GUNPOWDER, the
        // first) in row 2 of the right column.
        assertArrayEquals(new String[] {"   ", "  B", "  A"}, r.getShape());
        assertEquals(new ItemStack(Material.GUNPOWDER), r.getIngredientMap().get('A'));
        assertEquals(new ItemStack(Material.LAVA_BUCKET), r.getIngredientMap().get('B'));
    }

    @Test
    void modernMaterialNamesWinOverLegacyOnesAndNamespacedNewItemsResolve() throws IOException {
        start("""
            custom_recipes:
            - {key: raw, type: shapeless, ingredients: [SULPHUR], result: {item: "minecraft:raw_iron"}}
            - {key: shaped, type: shaped, shape: ["B"], ingredients: {B: BRICK}, result: {item: STONE}}
            - {key: less, type: shapeless, ingredients: [BRICK], result: {item: STONE}}
            - {key: cut, type: stonecutting, input: BRICK, result: {item: STONE}}
            - {key: smith, type: smithing_transform, template: NETHERITE_UPGRADE_SMITHING_TEMPLATE, base: DIAMOND_SWORD, addition: BRICK, result: {item: NETHERITE_SWORD}}
            """);
        ShapelessRecipe raw = (ShapelessRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:raw"));
        assertEquals(Material.RAW_IRON, raw.getResult().getType());
        // The legacy name SULPHUR resolves to GUNPOWDER, and "minecraft:raw_iron" resolves by
        // namespaced name.
        assertEquals(List.of(new ItemStack(Material.GUNPOWDER)), raw.getIngredientList());
        ItemStack brick = new ItemStack(Material.BRICK);
        // BRICK must resolve to Material.BRICK in each recipe type: shaped, shapeless,
        // stonecutting and smithing.
        assertEquals(brick, ((ShapedRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:shaped"))).getIngredientMap().get('B'));
        assertEquals(List.of(brick), ((ShapelessRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:less"))).getIngredientList());
        assertEquals(brick, ((StonecuttingRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:cut"))).getInput());
        SmithingTransformRecipe smith = (SmithingTransformRecipe) Bukkit.getRecipe(NamespacedKey.fromString("calriro:smith"));
        assertEquals(List.of(Material.BRICK), ((RecipeChoice.MaterialChoice) smith.getAddition()).getChoices());
    }

    @Test
    void badEntriesAreReportedFailedWithTheirReasonWhileTheOthersLoad() throws IOException {
        start("""
            custom_recipes:
            - {key: good, type: shapeless, ingredients: [DIRT], result: {item: STONE}}
            - {key: nores, type: shapeless, ingredients: [DIRT]}
            - {key: notype, type: magic, result: {item: STONE}}
            - {key: nomat, type: shapeless, ingredients: [DIRT], result: {item: UNOBTAINIUM}}
            - {key: "Bad Key", type: shapeless, ingredients: [DIRT], result: {item: STONE}}
            - {key: wide, type: shaped, shape: ["AAAA"], ingredients: {A: DIRT}, result: {item: STONE}}
            - {key: noshape, type: shaped, ingredients: {A: DIRT}, result: {item: STONE}}
            - {key: badshaped, type: shaped, shape: ["A"], ingredients: {A: FOO}, result: {item: STONE}}
            - {key: noingr, type: shapeless, ingredients: [], result: {item: STONE}}
            - {key: single, type: adjacent_pair, items: [DIRT], result: {item: STONE}}
            - {key: cook, type: smoking, input: FOO, result: {item: STONE}}
            - {key: cut, type: stonecutting, result: {item: STONE}}
            - {key: smith, type: smithing_transform, template: NETHERITE_UPGRADE_SMITHING_TEMPLATE, base: FOO, addition: NETHERITE_INGOT, result: {item: STONE}}
            - {key: brewbad, type: brewing, ingredient: SUGAR, input: DIRT, result: {item: POTION}}
            """);
        assertTrue(has("calriro:good"));
        server.dispatchCommand(server.getConsoleSender(), "ls list");
        List<String> log = server.log();
        // Fourteen entries: only good loads and the other 13 fail, each with its own reason.
        assertTrue(log.contains("[CalriRo] [CalriRo] Custom recipes: added=1, failed=13"), log::toString);
        // The invalid key is reported as written, "Bad Key", without the calriro namespace; its
        // reason shows it lowercased. A missing stonecutting input is reported as "null".
        String[][] expected = {
            {"calriro:nores", "missing result"}, {"calriro:notype", "unknown type magic"},
            {"calriro:nomat", "bad result item"}, {"Bad Key", "Invalid key. Must be [a-z0-9/._-]: bad key"},
            {"calriro:wide", "Crafting rows should be 1, 2 or 3 characters"}, {"calriro:noshape", "missing shape"},
            {"calriro:badshaped", "unknown ingredient FOO"}, {"calriro:noingr", "missing ingredients"},
            {"calriro:single", "adjacent_pair requires exactly two items"},
            {"calriro:cook", "unknown input material: FOO"}, {"calriro:cut", "unknown input material: null"},
            {"calriro:smith", "unknown base material"}, {"calriro:brewbad", "brewing input must be POTION"}};
        for (String[] e : expected) {
            // ls list prints each failure as " §7- §e<key>§7 ... §cFAILED (§c<reason>".
            assertTrue(log.stream().anyMatch(l -> l.startsWith(" §7- §e" + e[0] + "§7")
                    && l.contains("§cFAILED (§c" + e[1])), e[0]);
            assertFalse(has("calriro:" + e[0].toLowerCase()), e[0]);
        }
    }

    @Test
    void removeByOutputRemovesVanillaRecipesOutsideTheWorldFilterAndReloadRestoresThem() throws IOException {
        start("""
            world_filter: {whitelistworldoff: false, worlds: [world]}
            remove_by_output: [TORCH, DIAMOND, FOO]
            """);
        // With worlds: [world] the vanilla torch and diamond recipes stay registered, and the
        // unknown FOO is only warned about.
        assertTrue(has("minecraft:torch") && has("minecraft:diamond"));
        assertTrue(server.log().contains("WARNING [CalriRo] [CalriRo] Unknown material in remove_by_output: FOO"));
        reload("""
            world_filter: {whitelistworldoff: false, worlds: []}
            remove_by_output: [TORCH, DIAMOND]
            """);
        // With worlds: [], both outputs are removed, while vanilla recipes for other outputs such
        // as stick and diamond_block stay.
        assertFalse(has("minecraft:torch") || has("minecraft:diamond"));
        assertTrue(has("minecraft:stick") && has("minecraft:diamond_block"));
        reload("remove_by_output: []\n");
        assertTrue(has("minecraft:torch") && has("minecraft:diamond"));
        // An empty remove_by_output restores both removed recipes, and the log counts 2.
        assertTrue(server.log().contains("[CalriRo] [CalriRo] Restored 2 previously-removed vanilla recipes."));
    }

    @Test
    void replaceExistingRemovesOtherNamespacesRecipesWithTheSameOutputButSparesItsOwnAndTheWorldFilter() throws IOException {
        start("""
            custom_recipes:
            - {key: t1, type: shapeless, ingredients: [COAL], result: {item: TORCH}}
            - {key: t2, type: shapeless, ingredients: [CHARCOAL], result: {item: TORCH}}
            - {key: s, type: shapeless, ingredients: [DIRT], replace_existing: false, result: {item: STICK}}
            """);
        // By default t1 and t2 remove minecraft:torch yet keep each other; s sets replace_existing
        // false, so minecraft:stick survives.
        assertFalse(has("minecraft:torch"));
        assertTrue(has("calriro:t1") && has("calriro:t2"));
        assertTrue(has("minecraft:stick") && has("calriro:s"));
        reload("""
            world_filter: {whitelistworldoff: false, worlds: [world]}
            custom_recipes:
            - {key: t1, type: shapeless, ingredients: [COAL], result: {item: TORCH}}
            """);
        // Under a world filter listing world, the vanilla torch recipe is back alongside t1.
        assertTrue(has("minecraft:torch") && has("calriro:t1"));
    }
}
