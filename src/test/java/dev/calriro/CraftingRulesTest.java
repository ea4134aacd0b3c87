/*
 * Tests the crafting rules: permission, cooldown and max_crafts per recipe, effects on a craft,
 * deny_message for blocked outputs inside the world filter, refusal of custom recipes outside it,
 * and guarding every way to take a result. join starts CONFIG and grants both recipe permissions.
 * grid fills the open crafting matrix, and prepare also runs the preparation step and returns the
 * result slot, which tests expect null once a rule applies.
 */
package dev.calriro;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInCraftingInventory;
import standin.StandInPlayer;

class CraftingRulesTest extends ServerTest {
    static final String CONFIG = """
            deny_message: "&cNo %item%"
            world_filter: {whitelistworldoff: false, worlds: [world]}
            remove_by_output: [TORCH]
            custom_recipes:
              - {key: gem, type: shapeless, ingredients: [DIAMOND], result: {item: EMERALD}, permission: calriro.gem,
                 permission_deny_message: "&cNo gem", cooldown: 60, cooldown_message: "&7wait %remaining%",
                 effects: {sound: ENTITY_PLAYER_LEVELUP, particle: HEART, particle_count: 5}}
              - {key: lim, type: shapeless, ingredients: [STONE], result: {item: GLASS}, permission: calriro.lim,
                 max_crafts: 1, max_crafts_message: "&cmax"}
            """;

    StandInPlayer join() throws IOException {
        start(CONFIG);
        StandInPlayer p = server.join("Steve");
        p.setPermission("calriro.gem", true);
        p.setPermission("calriro.lim", true);
        return p;
    }

    /**
     * Null entries leave gaps: COAL, null, STICK in the 2x2 grid, or COAL, null, null, STICK in a
     * 3x3 one, puts the stick under the coal.
     */
    static StandInCraftingInventory grid(StandInPlayer p, Material... m) {
        StandInCraftingInventory ci = (StandInCraftingInventory) p.getOpenInventory().getTopInventory();
        ci.setMatrix(Arrays.stream(m).map(x -> x == null ? null : new ItemStack(x)).toArray(ItemStack[]::new));
        return ci;
    }

    static ItemStack prepare(StandInPlayer p, Material... m) {
        StandInCraftingInventory ci = grid(p, m);
        p.prepareCraft();
        return ci.getResult();
    }

    @Test
    void customCraftIsRecordedWithItsEffectsThenCoolsDown() throws IOException {
        StandInPlayer p = join();
        assertEquals(EMERALD, prepare(p, DIAMOND).getType());
        assertFalse(p.craft(ClickType.LEFT).isCancelled());
        // The craft puts the emerald on the cursor with the configured sound and 5 HEART
        // particles; right after, the 60-second cooldown hides the result and refuses the click.
        assertEquals(EMERALD, p.getItemOnCursor().getType());
        assertEquals(List.of("ENTITY_PLAYER_LEVELUP"), p.sounds());
        assertEquals(List.of("PARTICLE HEART 5"), server.getWorld("world").effects());
        assertNull(prepare(p, DIAMOND));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertTrue(p.lastMessage().matches("§7wait (59|60)"), p.lastMessage());
    }

    @Test
    void blockedOutputsRefusedInsideTheFilterAndCustomRecipesOutsideIt() throws IOException {
        StandInPlayer p = join();
        p.openInventory(new StandInCraftingInventory(InventoryType.WORKBENCH, p.getLocation()));
        // In a workbench in world the torch is refused with deny_message, %item% filled with
        // TORCH, and the open view is back to the player's own CRAFTING inventory.
        assertNull(prepare(p, COAL, null, null, STICK));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertEquals("§cNo TORCH", p.lastMessage());
        assertEquals(InventoryType.CRAFTING, p.getOpenInventory().getTopInventory().getType());
        // In world_nether the filter no longer applies to TORCH, but the custom gem recipe is
        // refused with a fixed message.
        p.setLocation(new Location(server.getWorld("world_nether"), 0, 64, 0));
        assertEquals(TORCH, prepare(p, COAL, null, STICK).getType());
        assertFalse(p.craft(ClickType.LEFT).isCancelled());
        assertNull(prepare(p, DIAMOND));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertEquals("§cThis custom recipe is not available in this world.", p.lastMessage());
    }

    @Test
    void permissionRefusedWithCustomOrDefaultMessage() throws IOException {
        StandInPlayer p = join();
        p.setPermission("calriro.gem", false);
        p.setPermission("calriro.lim", false);
        // gem sends its permission_deny_message; lim has none, so the default text is sent.
        assertNull(prepare(p, DIAMOND));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertEquals("§cNo gem", p.lastMessage());
        assertNull(prepare(p, STONE));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertEquals("§cYou don't have permission to craft this.", p.lastMessage());
    }

    @Test
    void shiftClickRefusedOnLimitedRecipeAndMaxCraftsEnforced() throws IOException {
        StandInPlayer p = join();
        assertEquals(GLASS, prepare(p, STONE).getType());
        // lim has max_crafts, so shift-click is refused; a DROP click on result slot 0 still
        // crafts once, GLASS ends in player slot 0, and the next craft hits max_crafts 1.
        assertTrue(p.craft(ClickType.SHIFT_LEFT).isCancelled());
        assertEquals("§7Shift-click is disabled for this recipe. Craft one at a time.", p.lastMessage());
        assertFalse(p.click(0, ClickType.DROP).isCancelled());
        assertEquals(GLASS, p.getInventory().getItem(0).getType());
        assertNull(prepare(p, STONE));
        assertTrue(p.craft(ClickType.LEFT).isCancelled());
        assertEquals("§cmax", p.lastMessage());
    }

    /**
     * Fires a raw click on result slot 0 with the given type and expects it cancelled with the
     * slot empty, so no result is taken that way.
     */
    void assertGuarded(StandInPlayer p, ClickType c, Material... m) {
        grid(p, m);
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), 0, c);
        server.callEvent(e);
        assertTrue(e.isCancelled(), c.name());
        assertNull(p.getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void resultSlotDropSwapClicksAndDragsAreGuarded() throws IOException {
        StandInPlayer p = join();
        // Uses up lim's single craft and starts gem's cooldown, so both stay blocked for the rest
        // of the test.
        grid(p, STONE);
        p.craft(ClickType.LEFT);
        grid(p, DIAMOND);
        p.craft(ClickType.LEFT);
        // Each of these click types on the spent lim recipe sends only the max message.
        for (ClickType c : List.of(ClickType.DROP, ClickType.CONTROL_DROP, ClickType.SWAP_OFFHAND)) {
            p.clearMessages();
            assertGuarded(p, c, STONE);
            assertEquals(List.of("§cmax"), p.messages());
        }
        // gem on cooldown is guarded too and adds no message; without its permission it sends its
        // own denial.
        assertGuarded(p, ClickType.DROP, DIAMOND);
        assertEquals(List.of("§cmax"), p.messages());
        p.setPermission("calriro.gem", false);
        assertGuarded(p, ClickType.DROP, DIAMOND);
        assertEquals("§cNo gem", p.lastMessage());
        // The blocked torch is guarded in world for both a click and a drag onto the result slot.
        assertGuarded(p, ClickType.LEFT, COAL, null, STICK);
        grid(p, COAL, null, STICK);
        assertTrue(p.drag(Map.of(0, new ItemStack(COAL))).isCancelled());
        assertNull(p.getOpenInventory().getTopInventory().getItem(0));
        // In world_nether the custom gem recipe is guarded by the world filter for both clicks and
        // drags.
        p.setLocation(new Location(server.getWorld("world_nether"), 0, 64, 0));
        assertGuarded(p, ClickType.LEFT, DIAMOND);
        grid(p, DIAMOND);
        assertTrue(p.drag(Map.of(0, new ItemStack(COAL))).isCancelled());
        assertNull(p.getOpenInventory().getTopInventory().getItem(0));
    }
}
