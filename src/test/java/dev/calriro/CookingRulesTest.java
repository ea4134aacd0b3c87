/*
 * Tests the furnace-family rules. allowed_fuels limits which fuel may burn under a custom recipe's
 * input, the world filter keeps custom smelts to world, and blocked outputs are refused for smelts
 * inside the filter. The furnace helper places a fresh block at a new x each call, loaded with
 * four of the input and four of the fuel. The tests check whether its burn or smelt event comes
 * back cancelled.
 */
package dev.calriro;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInBlock;
import standin.StandInFurnace;
import standin.StandInFurnaceInventory;

class CookingRulesTest extends ServerTest {
    /**
     * Next free x coordinate; each furnace call takes one so blocks don't overlap within a test.
     */
    int x;

    @BeforeEach
    void enable() throws IOException {
        start("""
                world_filter: {whitelistworldoff: false, worlds: [world]}
                remove_by_output: [BAKED_POTATO]
                custom_recipes:
                  - {key: brick, type: furnace, input: CLAY_BALL, result: {item: BRICK}, allowed_fuels: [COAL]}
                  - {key: ingot, type: blasting, input: IRON_ORE, result: {item: IRON_INGOT}, allowed_fuels: [LAVA_BUCKET]}
                  - {key: spud, type: smoking, input: POTATO, result: {item: BAKED_POTATO}}
                """);
    }

    StandInBlock furnace(String world, Material type, Material input, Material fuel) {
        StandInBlock b = server.getWorld(world).getBlockAt(x++, 64, 0);
        b.setType(type);
        StandInFurnaceInventory inv = ((StandInFurnace) b.getState()).getInventory();
        // A null input leaves the slot empty, for the burn check with nothing to smelt.
        inv.setItem(0, input == null ? null : new ItemStack(input, 4));
        inv.setItem(1, new ItemStack(fuel, 4));
        return b;
    }

    @Test
    void customSmeltBurnsOnlyAnAllowedFuel() {
        StandInBlock f = furnace("world", FURNACE, CLAY_BALL, COAL);
        assertFalse(f.burn().isCancelled());
        assertFalse(f.smelt().isCancelled());
        assertEquals(BRICK, ((StandInFurnace) f.getState()).getInventory().getResult().getType());
        // CHARCOAL is not in brick's allowed_fuels, so burning it under CLAY_BALL is cancelled.
        assertTrue(furnace("world", FURNACE, CLAY_BALL, CHARCOAL).burn().isCancelled());
    }

    @Test
    void fuelRulesAreKeptToTheirBlockTypeInputAndWorld() {
        // Fuel rules follow block type: ingot's LAVA_BUCKET rule cancels COAL in a blast furnace,
        // yet CLAY_BALL there, POTATO, an empty input and the nether burn freely with no SEVERE
        // line.
        assertTrue(furnace("world", BLAST_FURNACE, IRON_ORE, COAL).burn().isCancelled());
        assertFalse(furnace("world", BLAST_FURNACE, IRON_ORE, LAVA_BUCKET).burn().isCancelled());
        assertFalse(furnace("world", BLAST_FURNACE, CLAY_BALL, CHARCOAL).burn().isCancelled());
        assertFalse(furnace("world", FURNACE, POTATO, CHARCOAL).burn().isCancelled());
        assertFalse(furnace("world", FURNACE, null, CHARCOAL).burn().isCancelled());
        assertFalse(furnace("world_nether", FURNACE, CLAY_BALL, CHARCOAL).burn().isCancelled());
        assertTrue(server.log().stream().noneMatch(l -> l.startsWith("SEVERE")), String.join("\n", server.log()));
    }

    @Test
    void smeltsFollowTheWorldFilterAndBlockedOutputs() {
        assertTrue(furnace("world_nether", FURNACE, CLAY_BALL, COAL).smelt().isCancelled());
        // POTATO in a furnace yields the blocked BAKED_POTATO and is cancelled in world, allowed
        // in world_nether, and in a SMOKER, where spud is the custom smoking recipe, it goes
        // through.
        assertTrue(furnace("world", FURNACE, POTATO, COAL).smelt().isCancelled());
        assertFalse(furnace("world_nether", FURNACE, POTATO, COAL).smelt().isCancelled());
        assertFalse(furnace("world", SMOKER, POTATO, COAL).smelt().isCancelled());
    }
}
