/*
 * Tests custom brewing with a SUGAR recipe that turns an AWKWARD potion into FIRE_RESISTANCE and a
 * GLOWSTONE_DUST recipe that turns a SPLASH_POTION into a NIGHT_VISION splash. Some tests call
 * brew on a brewing-stand block with a list of vanilla outcomes and check which bottle slots the
 * plugin overwrote. Others drive brewing through player clicks and server ticks. Together they
 * check the brew time, ingredient and fuel use, the need for blaze powder, breaking the stand and
 * the world filter.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import standin.StandInBlock;
import standin.StandInBrewerInventory;
import standin.StandInBrewingStand;
import standin.StandInPlayer;

class BrewingTest extends ServerTest {
    /**
     * The fire input names a potion_type, so only AWKWARD bottles match; the night input is a bare
     * SPLASH_POTION, so a splash of any base type matches.
     */
    static final String CONFIG = """
            custom_recipes:
            - {key: fire, type: brewing, ingredient: SUGAR, input: {item: POTION, potion_type: AWKWARD},
               result: {item: POTION, potion_type: FIRE_RESISTANCE}}
            - {key: night, type: brewing, ingredient: GLOWSTONE_DUST, input: SPLASH_POTION,
               result: {item: SPLASH_POTION, potion_type: NIGHT_VISION}}
            """;

    /**
     * Builds one item of material m with base potion type t; used for both inputs and expected
     * results.
     */
    static ItemStack potion(Material m, PotionType t) {
        ItemStack s = new ItemStack(m);
        PotionMeta pm = (PotionMeta) s.getItemMeta();
        pm.setBasePotionType(t);
        s.setItemMeta(pm);
        return s;
    }

    static PotionType type(ItemStack s) { return ((PotionMeta) s.getItemMeta()).getBasePotionType(); }

    /**
     * Always the block at 1,64,1 in world, so calling it again after breakBlock puts a new stand
     * at the same spot.
     */
    StandInBlock stand() {
        StandInBlock b = server.getWorld("world").getBlockAt(1, 64, 1);
        b.setType(Material.BREWING_STAND);
        return b;
    }

    static StandInBrewerInventory inv(StandInBlock b) { return ((StandInBrewingStand) b.getState()).getInventory(); }

    @Test
    void brewEventGetsCustomResultsForMatchingBottlesOnly() throws Exception {
        start(CONFIG);
        StandInBlock b = stand();
        StandInBrewerInventory inv = inv(b);
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        inv.setItem(1, potion(Material.POTION, PotionType.WATER));
        inv.setItem(2, potion(Material.SPLASH_POTION, PotionType.WATER));
        inv.setItem(3, new ItemStack(Material.SUGAR, 2));
        ItemStack vanilla = potion(Material.POTION, PotionType.MUNDANE);
        // One vanilla result per bottle slot 0 to 2: with SUGAR as the ingredient only the AWKWARD
        // bottle in slot 0 matches, so it becomes FIRE_RESISTANCE while the WATER potion and WATER
        // splash keep the MUNDANE result.
        b.brew(new ArrayList<>(List.of(vanilla, vanilla, vanilla)));
        assertEquals(PotionType.FIRE_RESISTANCE, type(inv.getItem(0)));
        assertEquals(vanilla, inv.getItem(1));
        assertEquals(vanilla, inv.getItem(2));
        // With GLOWSTONE_DUST the THICK splash in slot 2 matches the type-free night recipe and
        // stays a splash, while slot 0 now takes the vanilla result.
        inv.setItem(2, potion(Material.SPLASH_POTION, PotionType.THICK));
        inv.setItem(3, new ItemStack(Material.GLOWSTONE_DUST));
        b.brew(new ArrayList<>(List.of(vanilla, vanilla, vanilla)));
        assertEquals(PotionType.NIGHT_VISION, type(inv.getItem(2)));
        assertEquals(Material.SPLASH_POTION, inv.getItem(2).getType());
        assertEquals(vanilla, inv.getItem(0));
    }

    @Test
    void placedIngredientBrewsIn400TicksUsingOneIngredientAndOneCharge() throws Exception {
        start(CONFIG);
        StandInBlock b = stand();
        StandInBrewerInventory inv = inv(b);
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        inv.setItem(1, potion(Material.POTION, PotionType.WATER));
        inv.setItem(4, new ItemStack(Material.BLAZE_POWDER, 2));
        StandInPlayer p = server.join("Brewer");
        p.getInventory().setItem(0, new ItemStack(Material.SUGAR));
        p.openInventory(inv);
        // Raw slot 5 is the first slot after the stand's five, the player's slot 0; the
        // shift-click is cancelled yet the sugar leaves it, so the plugin moves it itself.
        assertTrue(p.click(5, ClickType.SHIFT_LEFT).isCancelled());
        assertNull(p.getInventory().getItem(0));
        // The cursor click on ingredient slot 3 is cancelled too, but both sugars join the one
        // already there: 1 + 2 = 3, and the cursor is empty.
        p.setCursor(new ItemStack(Material.SUGAR, 2));
        assertTrue(p.click(3, ClickType.LEFT).isCancelled());
        assertEquals(Material.AIR, p.getItemOnCursor().getType());
        assertEquals(new ItemStack(Material.SUGAR, 3), inv.getItem(3));
        // After 400 ticks the bottle is still AWKWARD; the result is only in place after tick 401.
        server.tick(400);
        assertEquals(PotionType.AWKWARD, type(inv.getItem(0)));
        server.tick(1);
        assertEquals(PotionType.FIRE_RESISTANCE, type(inv.getItem(0)));
        assertEquals(PotionType.WATER, type(inv.getItem(1)));
        // One brew uses one of the three sugars and one fuel charge: a blaze powder goes from 2 to
        // 1 for 20 charges, leaving 19, and the WATER bottle, matching no recipe, is untouched.
        assertEquals(2, inv.getItem(3).getAmount());
        assertEquals(1, inv.getItem(4).getAmount());
        assertEquals(19, ((StandInBrewingStand) b.getState()).getFuelLevel());
    }

    @Test
    void noBrewWithoutBlazePowderAndBreakingTheStandStopsIt() throws Exception {
        start(CONFIG);
        StandInBlock b = stand();
        StandInBrewerInventory inv = inv(b);
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        StandInPlayer p = server.join("Brewer");
        p.openInventory(inv);
        p.setCursor(new ItemStack(Material.SUGAR));
        p.click(3, ClickType.LEFT);
        // With no blaze powder in slot 4, 401 ticks pass and nothing brews.
        server.tick(401);
        assertEquals(PotionType.AWKWARD, type(inv.getItem(0)));
        p.setCursor(new ItemStack(Material.BLAZE_POWDER));
        p.click(4, ClickType.LEFT);
        server.tick(100);
        // Adding blaze powder starts the brew; the time reads 301 after 100 ticks, consistent with
        // the 401 ticks a full brew took above.
        assertEquals(301, ((StandInBrewingStand) b.getState()).getBrewingTime());
        // A new stand at the same coordinates gets an AWKWARD bottle and SUGAR; it stays AWKWARD
        // after 400 ticks, so the broken stand's brew does not carry over.
        b.breakBlock();
        inv = inv(stand());
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        inv.setItem(3, new ItemStack(Material.SUGAR));
        server.tick(400);
        assertEquals(PotionType.AWKWARD, type(inv.getItem(0)));
    }

    @Test
    void noCustomBrewingOutsideTheWorldFilter() throws Exception {
        // The filter lists only world_nether as allowed, so the stand in world is outside it.
        start(CONFIG + "world_filter: {whitelistworldoff: false, worlds: [world_nether]}\n");
        StandInBlock b = stand();
        StandInBrewerInventory inv = inv(b);
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        inv.setItem(3, new ItemStack(Material.SUGAR, 2));
        ItemStack vanilla = potion(Material.POTION, PotionType.MUNDANE);
        // Outside the filter the vanilla result stays even for a matching bottle.
        b.brew(new ArrayList<>(List.of(vanilla)));
        assertEquals(vanilla, inv.getItem(0));
        inv.setItem(0, potion(Material.POTION, PotionType.AWKWARD));
        inv.setItem(4, new ItemStack(Material.BLAZE_POWDER));
        StandInPlayer p = server.join("Brewer");
        p.openInventory(inv);
        p.setCursor(new ItemStack(Material.SUGAR));
        p.click(3, ClickType.LEFT);
        // Nor does the plugin start its own brew: the bottle is unchanged after 401 ticks and the
        // blaze powder in slot 4 is still there.
        server.tick(401);
        assertEquals(PotionType.AWKWARD, type(inv.getItem(0)));
        assertNotNull(inv.getItem(4));
    }
}
