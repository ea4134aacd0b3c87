/*
 * Checks the PlaceholderAPI expansion against two recipes: lim has a 60 s cooldown and max_crafts
 * 3, free has neither. Steve crafts lim once, then the answers are compared for him, for a player
 * who never crafted, and for a null player.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

class PlaceholderTest extends ServerTest {

    @Test
    void placeholdersAnswerFromRecipesAndTheCrafterRecord() throws Exception {
        start("""
                custom_recipes:
                  - {key: lim, type: shaped, shape: [DD], ingredients: {D: DIAMOND}, result: {item: EMERALD}, cooldown: 60, max_crafts: 3}
                  - {key: free, type: shapeless, ingredients: [DIRT], result: {item: CLAY}}
                """);
        StandInPlayer p = server.join("Steve");
        LifecycleTest.craft(p, Material.DIAMOND);
        String all = "%calriro_recipes_count% %calriro_recipes_loaded% %calriro_cooldown_lim% %calriro_crafts_lim% "
                + "%calriro_crafts_remaining_lim% %calriro_crafts_remaining_free% %calriro_cooldown_free% %calriro_nope%";
        // Trace: 2 recipes loaded; lim's cooldown reads 60 right after the craft, its crafts read
        // 1 and remaining 3-1 = 2; free is unlimited with cooldown 0; the unknown %calriro_nope%
        // is left as typed.
        assertEquals("2 2 60 1 2 unlimited 0 %calriro_nope%", PlaceholderAPI.setPlaceholders(p, all));
        // Alex never crafted, so he has no cooldown, 0 crafts and all 3 remaining.
        assertEquals("0 0 3", PlaceholderAPI.setPlaceholders(server.join("Alex"),
                "%calriro_cooldown_lim% %calriro_crafts_lim% %calriro_crafts_remaining_lim%"));
        // With no player, the per-player placeholder is returned unchanged.
        assertEquals("%calriro_crafts_lim%", PlaceholderAPI.setPlaceholders(null, "%calriro_crafts_lim%"));
    }
}
