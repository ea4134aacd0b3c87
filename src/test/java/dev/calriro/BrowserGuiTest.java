/*
 * Tests the recipe browser that a bare /ls opens, and the modes reached from its bottom row. open
 * writes a config with a given number of one-DIRT shapeless recipes and a blocked-output list,
 * joins a player holding a DIAMOND, and runs /ls. The 54-slot view holds 45 recipes, with previous
 * page at 45, create at 46, blocked outputs at 47, delete at 48, the page indicator at 49 and next
 * page at 53. The tests check each mode's permission, its edits to config.yml and server recipes,
 * and that clicks and drags in every CalriRo inventory are cancelled.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import dev.calriro.gui.CalriRoHolder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInItemMeta;
import standin.StandInPlayer;

class BrowserGuiTest extends ServerTest {

    /**
     * blocked is pasted raw into the remove_by_output list, so an empty string gives an empty
     * list; keys run r0, r1 and so on.
     */
    private StandInPlayer open(int recipes, String blocked, boolean op) throws Exception {
        start("remove_by_output: [" + blocked + "]\ncustom_recipes:\n" + IntStream.range(0, recipes)
                .mapToObj(i -> "  - {key: r" + i + ", type: shapeless, ingredients: [DIRT], result: {item: STONE}}\n")
                .collect(Collectors.joining()));
        StandInPlayer p = server.join("Alex");
        p.setOp(op);
        p.getInventory().addItem(new ItemStack(Material.DIAMOND));
        p.chat("/ls");
        return p;
    }

    private static String title(StandInPlayer p) { return p.getOpenInventory().getTitle(); }
    private static ItemStack top(StandInPlayer p, int slot) { return p.getOpenInventory().getTopInventory().getItem(slot); }
    private static StandInItemMeta meta(StandInPlayer p, int slot) { return (StandInItemMeta) top(p, slot).getItemMeta(); }
    /**
     * Returns the title after the click, so one call both clicks and shows where it led.
     */
    private static String click(StandInPlayer p, int slot, ClickType type) { p.click(slot, type); return title(p); }
    private String config() throws Exception { return Files.readString(dataFile("config.yml").toPath()); }

    @Test
    void pagesOf45WithPageIndicatorAndRecipeClickOpensDetail() throws Exception {
        // 46 recipes fill page 1's 45 slots and leave r45 alone on page 2.
        StandInPlayer p = open(46, "", false);
        assertTrue(title(p).endsWith("CalriRo Recipes (1/2)"), title(p));
        assertEquals("§fPage 1/2", meta(p, 49).getDisplayName());
        assertTrue(meta(p, 44).getLore().contains("§7Key: §er44"));
        // On page 1 the previous-page slot is a gray pane, and clicking it stays on 1/2.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(p, 45).getType());
        assertTrue(click(p, 45, ClickType.LEFT).endsWith("(1/2)"));
        assertTrue(click(p, 53, ClickType.LEFT).endsWith("(2/2)"));
        assertEquals("§fPage 2/2", meta(p, 49).getDisplayName());
        assertTrue(meta(p, 0).getLore().contains("§7Key: §er45"));
        // Page 2 fills only slot 0; clicking the pane at 53 or the empty slot 1 keeps the page.
        assertNull(top(p, 1));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(p, 53).getType());
        assertTrue(click(p, 53, ClickType.LEFT).endsWith("(2/2)"));
        assertTrue(click(p, 1, ClickType.LEFT).endsWith("(2/2)"));
        assertTrue(click(p, 45, ClickType.LEFT).endsWith("(1/2)"));
        click(p, 53, ClickType.LEFT);
        // Clicking a recipe opens its detail view, titled with its key.
        assertTrue(click(p, 0, ClickType.LEFT).endsWith("Recipe: r45"));
    }

    @Test
    void createAndDeleteModeButtonsNameTheirNodesThenCreateStartsKeyPrompt() throws Exception {
        StandInPlayer p = open(1, "", false);
        // Without calriro.create the create button is a gray pane; clicking it and delete at 48
        // sends the missing permission node instead of opening a mode.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(p, 46).getType());
        p.click(46, ClickType.LEFT);
        p.click(48, ClickType.LEFT);
        assertEquals(List.of("§cYou need the §ecalriro.create §cpermission.",
                "§cYou need the §ecalriro.admin §cpermission."), p.messages());
        assertTrue(title(p).endsWith("CalriRo Recipes (1/1)"));
        p.setPermission("calriro.create", true);
        p.chat("/ls");
        // With the permission slot 46 shows a NETHER_STAR; clicking it leaves the CalriRo
        // inventory and starts a chat prompt for the key.
        assertEquals(Material.NETHER_STAR, top(p, 46).getType());
        p.click(46, ClickType.LEFT);
        assertFalse(p.getOpenInventory().getTopInventory().getHolder() instanceof CalriRoHolder);
        assertTrue(p.lastMessage().endsWith("Prompt expires in 30s."), p.lastMessage());
        // The next chat line is taken as the key and not shown as chat; the type selector is
        // checked after one server tick.
        p.chat("new_key");
        server.tick();
        assertTrue(title(p).endsWith("Select Recipe Type"), title(p));
        assertFalse(p.messages().contains("<Alex> new_key"));
    }

    @Test
    void blockedOutputsOnlyAnAdminAddsFromOwnInventoryAndUnblocks() throws Exception {
        // TORCH blocked and no recipes; as a non-op, clicking the diamond at raw slot 54 or the
        // TORCH entry changes neither config.yml nor the list and sends nothing.
        StandInPlayer p = open(0, "TORCH", false);
        p.click(47, ClickType.LEFT);
        assertTrue(title(p).endsWith("CalriRo Blocked Outputs (1/1)"), title(p));
        assertTrue(meta(p, 0).getLore().contains("§8(admin only)"));
        String before = config();
        p.click(54, ClickType.LEFT);
        p.click(0, ClickType.LEFT);
        assertEquals(before, config());
        assertEquals(List.of(), p.messages());
        assertEquals(Material.TORCH, top(p, 0).getType());

        // As op the same click blocks DIAMOND: config.yml gains it, the vanilla minecraft:diamond
        // recipe is removed and slot 0 lists it, while the player keeps the diamond.
        p.setOp(true);
        p.click(54, ClickType.LEFT);
        assertEquals("§aBlocked §eDIAMOND§a from crafting.", p.lastMessage());
        assertTrue(config().contains("DIAMOND"));
        assertNull(Bukkit.getRecipe(NamespacedKey.minecraft("diamond")));
        assertEquals(Material.DIAMOND, top(p, 0).getType());
        assertEquals(Material.DIAMOND, p.getInventory().getItem(0).getType());
        // Clicking the same item again is a duplicate and only reported.
        p.click(54, ClickType.LEFT);
        assertEquals("§7§oDIAMOND §7is already blocked.", p.lastMessage());
        p.chat("/ls list");
        assertTrue(p.messages().contains(" §7- §cDIAMOND"));
        // Clicking the listed entry unblocks it and restores the vanilla recipe; slot 47 then
        // switches back to the recipe list.
        p.click(0, ClickType.LEFT);
        assertEquals("§aUnblocked §eDIAMOND§a; vanilla recipe restored.", p.lastMessage());
        assertFalse(config().contains("DIAMOND"));
        assertNotNull(Bukkit.getRecipe(NamespacedKey.minecraft("diamond")));
        assertEquals(Material.TORCH, top(p, 0).getType());
        assertTrue(click(p, 47, ClickType.LEFT).endsWith("CalriRo Recipes (1/1)"));
    }

    @Test
    void deleteModePlainClickHintsShiftClickDeletes() throws Exception {
        StandInPlayer p = open(2, "", true);
        // In delete mode a plain click only shows a hint and r0 stays in config.yml; a shift-click
        // deletes.
        assertTrue(click(p, 48, ClickType.LEFT).endsWith("CalriRo Delete Recipe (1/1)"));
        p.click(0, ClickType.LEFT);
        assertEquals("§7Hold §fShift §7and click to delete.", p.lastMessage());
        assertTrue(config().contains("r0"));
        p.click(0, ClickType.SHIFT_LEFT);
        assertEquals("§aDeleted recipe §er0§a.", p.lastMessage());
        assertFalse(config().contains("r0"));
        // Only r0's calriro recipe goes; the view stays in delete mode and redraws with r1 in slot
        // 0.
        assertNull(Bukkit.getRecipe(new NamespacedKey("calriro", "r0")));
        assertNotNull(Bukkit.getRecipe(new NamespacedKey("calriro", "r1")));
        assertTrue(title(p).endsWith("CalriRo Delete Recipe (1/1)"));
        assertEquals("§cr1", meta(p, 0).getDisplayName());
        assertTrue(click(p, 48, ClickType.LEFT).endsWith("CalriRo Recipes (1/1)"));
    }

    @Test
    void clicksAndDragsAreCancelledInEveryCalriRoInventory() throws Exception {
        // Each round checks the top inventory is a CalriRoHolder, that a drag into it and a click
        // on the player's diamond at raw slot 54 are cancelled and move nothing, then clicks the
        // slot in next; -1 ends the loop.
        StandInPlayer p = open(1, "", true);
        // browser -> detail -> editor (edit) -> type selector (type button) -> closed
        for (int next : new int[] {0, 53, 4, -1}) {
            assertInstanceOf(CalriRoHolder.class, p.getOpenInventory().getTopInventory().getHolder());
            assertTrue(p.drag(Map.of(1, new ItemStack(Material.DIRT))).isCancelled(), title(p));
            assertTrue(p.click(54, ClickType.LEFT).isCancelled(), title(p));
            assertEquals(Material.DIAMOND, p.getInventory().getItem(0).getType());
            assertNotEquals(Material.DIRT, top(p, 1) == null ? null : top(p, 1).getType());
            if (next >= 0) assertTrue(p.click(next, ClickType.LEFT).isCancelled());
        }
    }
}
