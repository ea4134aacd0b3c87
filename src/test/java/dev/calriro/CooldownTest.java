/*
 * Tests that craft counts survive a restart through playerdata.yml and that quitting drops a
 * player from that file only when they have no crafts. The gem recipe has a 600-second cooldown
 * and a five-craft limit, and its count is read through the %calriro_crafts_gem% placeholder.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class CooldownTest extends ServerTest {
    static final String CONFIG = """
            custom_recipes:
            - {key: gem, type: shapeless, ingredients: [DIRT], result: {item: NETHER_STAR},
               cooldown: 600, max_crafts: 5, cooldown_message: "wait %remaining%"}
            """;

    /**
     * Puts one DIRT in the player's crafting grid and takes the result with a left click.
     */
    void craftGem(StandInPlayer p) {
        p.getCraftingInventory().setMatrix(new ItemStack(Material.DIRT));
        p.craft(ClickType.LEFT);
    }

    @Test
    void craftsSavedOnDisableAndLoadedOnNextEnable() throws Exception {
        start(CONFIG);
        craftGem(server.join("Steve"));
        server.shutdown();
        assertTrue(Files.readString(dataFile("playerdata.yml").toPath()).contains("gem"));
        start(CONFIG);
        StandInPlayer p = server.join("Steve");
        assertEquals("1", PlaceholderAPI.setPlaceholders(p, "%calriro_crafts_gem%"));
        craftGem(p);
        // The first craft after restart is refused by the reloaded cooldown, so the remaining time
        // is 600 or a few seconds less, and nothing reaches the cursor.
        assertTrue(String.valueOf(p.lastMessage()).matches("wait (600|59\\d)"), p.lastMessage());
        assertEquals(Material.AIR, p.getItemOnCursor().getType());
    }

    @Test
    void quitDropsPlayerWithoutCraftsAndKeepsOneWithCrafts() throws Exception {
        start(CONFIG);
        StandInPlayer idle = server.join("Idle"), crafter = server.join("Crafter");
        server.disablePlugin(plugin);
        // Written while disabled so the next enable reads it: tc is 0 for Idle and 2 for Crafter,
        // lc is 0 for both.
        Files.writeString(dataFile("playerdata.yml").toPath(), "players:\n  " + idle.getUniqueId()
                + ": {gem: {lc: 0, tc: 0}}\n  " + crafter.getUniqueId() + ": {gem: {lc: 0, tc: 2}}\n");
        server.enablePlugin(plugin);
        server.quit(idle);
        server.quit(crafter);
        server.shutdown();
        String saved = Files.readString(dataFile("playerdata.yml").toPath());
        assertFalse(saved.contains(idle.getUniqueId().toString()), saved);
        assertTrue(saved.contains(crafter.getUniqueId().toString()), saved);
    }
}
