/*
 * Tests that placing a custom campfire recipe's input is refused outside the world filter. With
 * only world allowed, right-clicking a nether campfire with POTATO is cancelled and the same click
 * in world goes through, leaving the player one BAKED_POTATO. BEEF, which no custom recipe uses,
 * is allowed in world_nether.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CampfireTest extends ServerTest {
    @Test
    void customCampfireInputKeptToWorldFilter() throws Exception {
        start("""
                world_filter: {whitelistworldoff: false, worlds: [world]}
                custom_recipes:
                  - {key: roast, type: campfire, input: POTATO, result: {item: BAKED_POTATO}}
                """);
        StandInPlayer p = server.join("Steve");
        Block nether = campfire("world_nether"), world = campfire("world");
        assertTrue(p.interact(Action.RIGHT_CLICK_BLOCK, nether, new ItemStack(Material.POTATO)).isCancelled());
        assertFalse(p.interact(Action.RIGHT_CLICK_BLOCK, world, new ItemStack(Material.POTATO)).isCancelled());
        assertEquals(1, p.getInventory().count(Material.BAKED_POTATO));
        assertFalse(p.interact(Action.RIGHT_CLICK_BLOCK, nether, new ItemStack(Material.BEEF)).isCancelled());
    }

    /**
     * Puts a CAMPFIRE at 0,64,0 in the named world.
     */
    Block campfire(String world) {
        var b = server.getWorld(world).getBlockAt(0, 64, 0);
        b.setType(Material.CAMPFIRE);
        return b;
    }
}
