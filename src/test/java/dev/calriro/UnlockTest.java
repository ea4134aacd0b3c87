/*
 * Checks that the shapeless recipe gem, whose auto_unlock_on lists STICK, is discovered for a
 * player by each route the tests drive: joining, /ls rescan, pickup, crafting, an inventory click,
 * closing an inventory, and /give from the console or an operator. unlocked looks up the gem key
 * under the plug-in's namespace in the player's discovered set. fresh joins a player and waits two
 * ticks, proving nothing was discovered before the action under test.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class UnlockTest extends ServerTest {
    static final String CONFIG = """
            custom_recipes:
            - {key: gem, type: shapeless, ingredients: [DIRT], result: {item: NETHER_STAR}, auto_unlock_on: [STICK]}
            """;
    static final ItemStack STICK = new ItemStack(Material.STICK);

    boolean unlocked(StandInPlayer p) { return p.discovered().contains(new NamespacedKey(plugin, "gem")); }

    StandInPlayer fresh(String name) {
        StandInPlayer p = server.join(name);
        server.tick(2);
        assertFalse(unlocked(p));
        return p;
    }

    @Test
    void joinDiscoversTwoTicksLaterAndRescanCounts() throws Exception {
        start(CONFIG);
        StandInPlayer alex = server.join("Alex");
        alex.getInventory().addItem(STICK);
        StandInPlayer bob = server.join("Bob");
        bob.getInventory().addItem(new ItemStack(Material.DIRT));
        // Discovery on join is delayed: Alex is still locked after one tick and unlocked only
        // after the second.
        server.tick(1);
        assertFalse(unlocked(alex));
        server.tick(1);
        assertTrue(unlocked(alex));
        // Bob holds only DIRT, the recipe's ingredient, and that alone unlocks nothing.
        assertTrue(bob.discovered().isEmpty());
        bob.getInventory().addItem(STICK);
        // The first rescan unlocks gem for Bob, giving a count of 1. The second rescan finds
        // nothing new and reports 0, so a recipe already discovered is not counted again.
        for (String n : new String[] {"1", "0"}) {
            server.dispatchCommand(server.getConsoleSender(), "ls rescan");
            assertEquals("§aRescanned players. Newly unlocked recipes: §e" + n, server.log().get(server.log().size() - 1));
        }
        assertTrue(unlocked(bob));
    }

    @Test
    void pickupCraftClickCloseAndGiveDiscover() throws Exception {
        start(CONFIG);
        StandInPlayer p = fresh("Picker");
        p.pickup(STICK);
        assertTrue(unlocked(p));
        p = fresh("Crafter");
        ItemStack planks = new ItemStack(Material.OAK_PLANKS);
        // Planks in the two left cells of the 2x2 grid make the stick recipe, and the player holds
        // no stick, so this unlock has to come from the crafted result.
        p.getCraftingInventory().setMatrix(planks, null, planks, null);
        p.craft(ClickType.LEFT);
        assertTrue(unlocked(p));
        p = fresh("Clicker");
        p.setCursor(STICK);
        // Placing the cursor's STICK into slot 5 unlocks at once, with no tick needed.
        p.click(5, ClickType.LEFT);
        assertTrue(unlocked(p));
        p = fresh("Closer");
        p.openInventory(server.createInventory(null, 9, "Chest"));
        p.getInventory().addItem(STICK);
        p.closeInventory();
        // A stick added while a chest is open only counts after the close, and the test waits two
        // ticks before checking.
        server.tick(2);
        assertTrue(unlocked(p));
        p = fresh("Given");
        // /give is tried from the console here and from an operator's chat below, and each case
        // waits two ticks before the check.
        server.dispatchCommand(server.getConsoleSender(), "give Given stick");
        server.tick(2);
        assertTrue(unlocked(p));
        p = fresh("Giver");
        p.setOp(true);
        p.chat("/give Giver stick");
        server.tick(2);
        assertTrue(unlocked(p));
    }
}
