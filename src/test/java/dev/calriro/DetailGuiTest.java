/*
 * Checks the per-recipe detail view opened from the /ls browser. detail() loads four recipes, one
 * for each detail layout, opens the browser and clicks an index; the browser lists entries in
 * config order: rod 0, smelt 1, fire 2, brew 3. Assertions read slots of the open top inventory
 * and compare raw §-coded text. An op gets working edit and delete buttons; a non-op gets panes
 * and permission messages.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import dev.calriro.gui.CalriRoHolder;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import standin.StandInItemMeta;
import standin.StandInPlayer;
import standin.StandInPotionMeta;

class DetailGuiTest extends ServerTest {

    /**
     * op decides whether the edit and delete buttons at 53 and 47 are live; index is the browser
     * slot clicked, which matches the recipe's position in the YAML list.
     */
    private StandInPlayer detail(boolean op, int index) throws Exception {
        start("""
                custom_recipes:
                  - {key: rod, type: shaped, shape: [D, S], ingredients: {D: DIAMOND, S: STICK}, result: {item: BLAZE_ROD, amount: 2}, cooldown: 5}
                  - {key: smelt, type: furnace, input: RAW_IRON, allowed_fuels: [CHARCOAL, COAL], result: {item: IRON_INGOT}}
                  - {key: fire, type: campfire, input: POTATO, result: {item: BAKED_POTATO}}
                  - {key: brew, type: brewing, ingredient: NETHER_WART, input: {item: POTION, potion_type: WATER}, result: {item: POTION, potion_type: AWKWARD}}
                """);
        StandInPlayer p = server.join("Alex");
        p.setOp(op);
        p.chat("/ls");
        p.click(index, ClickType.LEFT);
        return p;
    }

    private static String title(StandInPlayer p) { return p.getOpenInventory().getTitle(); }
    private static ItemStack top(StandInPlayer p, int slot) { return p.getOpenInventory().getTopInventory().getItem(slot); }
    private static Material type(StandInPlayer p, int slot) { return top(p, slot).getType(); }
    private static StandInItemMeta meta(StandInPlayer p, int slot) { return (StandInItemMeta) top(p, slot).getItemMeta(); }
    /**
     * Reads raw file text, so a delete is checked as a missing substring and a refused action as
     * an exactly unchanged file.
     */
    private String config() throws Exception { return Files.readString(dataFile("config.yml").toPath()); }

    @Test
    void layoutPerRecipeTypeAndBackToTheBrowser() throws Exception {
        StandInPlayer p = detail(true, 0);
        assertTrue(title(p).endsWith("Recipe: rod"), title(p));
        assertEquals("§fD: DIAMOND", meta(p, 10).getDisplayName());
        assertEquals(Material.STICK, type(p, 11));
        assertEquals(2, top(p, 24).getAmount());
        assertEquals(Material.BLAZE_ROD, type(p, 24));
        // The lore shows the type and the configured cooldown of 5 as "5s".
        assertEquals(List.of("§7Type: §bshaped", "§7Cooldown: §65s"), meta(p, 49).getLore());
        // Bottom row: BARRIER at 45 goes back, TNT at 47 deletes and WRITABLE_BOOK at 53 edits.
        assertEquals(List.of(Material.BARRIER, Material.TNT, Material.WRITABLE_BOOK), List.of(type(p, 45), type(p, 47), type(p, 53)));
        p.click(45, ClickType.LEFT);
        assertTrue(title(p).endsWith("CalriRo Recipes (1/1)"));
        p.click(1, ClickType.LEFT);
        // For furnace recipes slot 29 shows the first allowed fuel, CHARCOAL; its name counts all
        // fuels and its lore lists them in config order.
        assertEquals(List.of(Material.RAW_IRON, Material.CHARCOAL, Material.IRON_INGOT), List.of(type(p, 20), type(p, 29), type(p, 24)));
        assertEquals("§eFuel (2 allowed)", meta(p, 29).getDisplayName());
        assertEquals(List.of("§7Allowed fuels:", "§8- §fCHARCOAL", "§8- §fCOAL"), meta(p, 29).getLore());
        p.click(45, ClickType.LEFT);
        p.click(2, ClickType.LEFT);
        // A campfire recipe has no fuel list, so slot 29 is a gray pane.
        assertEquals(List.of(Material.POTATO, Material.GRAY_STAINED_GLASS_PANE), List.of(type(p, 20), type(p, 29)));
        p.click(45, ClickType.LEFT);
        p.click(3, ClickType.LEFT);
        // Brewing layout: ingredient at 13, input bottle at 20, a brewing stand icon at 22 and the
        // result at 24, each potion carrying its configured base type.
        assertEquals(List.of(Material.NETHER_WART, Material.POTION, Material.BREWING_STAND, Material.POTION),
                List.of(type(p, 13), type(p, 20), type(p, 22), type(p, 24)));
        assertEquals(PotionType.WATER, ((StandInPotionMeta) top(p, 20).getItemMeta()).getBasePotionType());
        assertEquals(PotionType.AWKWARD, ((StandInPotionMeta) top(p, 24).getItemMeta()).getBasePotionType());
    }

    @Test
    void editOpensTheCreatorFilledFromConfig() throws Exception {
        StandInPlayer p = detail(true, 0);
        p.click(53, ClickType.LEFT);
        assertTrue(title(p).endsWith("Create: rod (shaped)"), title(p));
        assertEquals(List.of(Material.DIAMOND, Material.STICK, Material.BLAZE_ROD), List.of(type(p, 10), type(p, 19), type(p, 24)));
    }

    @Test
    void deleteRemovesTheRecipeFromConfigAndServer() throws Exception {
        StandInPlayer p = detail(true, 1);
        p.click(47, ClickType.LEFT);
        assertEquals("§aRecipe '§esmelt§a' deleted.", p.lastMessage());
        // Removal must reach the config text and the server recipe, while the other recipe, rod,
        // stays registered.
        assertFalse(config().contains("smelt"));
        assertNull(Bukkit.getRecipe(new NamespacedKey("calriro", "smelt")));
        assertNotNull(Bukkit.getRecipe(new NamespacedKey("calriro", "rod")));
        // After the delete, the open top inventory is no longer a plugin view.
        assertFalse(p.getOpenInventory().getTopInventory().getHolder() instanceof CalriRoHolder);
    }

    @Test
    void withoutCreateOrAdminThePlayerIsToldTheNode() throws Exception {
        StandInPlayer p = detail(false, 0);
        String before = config();
        // Without the permissions both buttons render as gray panes, yet clicking them still names
        // the missing node.
        assertEquals(List.of(Material.GRAY_STAINED_GLASS_PANE, Material.GRAY_STAINED_GLASS_PANE), List.of(type(p, 47), type(p, 53)));
        p.click(53, ClickType.LEFT);
        p.click(47, ClickType.LEFT);
        assertEquals(List.of("§cYou need the §ecalriro.create §cpermission to edit recipes.",
                "§cYou need the §ecalriro.admin §cpermission to delete recipes."), p.messages());
        assertTrue(title(p).endsWith("Recipe: rod"));
        // The refused edit and delete leave the view, the file and the registration untouched.
        assertEquals(before, config());
        assertNotNull(Bukkit.getRecipe(new NamespacedKey("calriro", "rod")));
    }
}
