/*
 * Tests the /calriro and /ls subcommands as the console and as players. Each test starts from
 * CONFIG, with TORCH blocked, a gem recipe that unlocks on DIRT and a bad one naming an unknown
 * ingredient. It joins an op named Admin and a plain player Steve. Console output is checked
 * through the server log, player output through messages, and effects through the recipe registry,
 * discovered recipes and config.yml.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandsTest extends ServerTest {
    static final String CONFIG = """
            remove_by_output: [TORCH]
            custom_recipes:
              - {key: gem, type: shapeless, ingredients: [DIRT], result: {item: EMERALD}, auto_unlock_on: [DIRT]}
              - {key: bad, type: shapeless, ingredients: [NOPE], result: {item: EMERALD}}
            """;
    StandInPlayer admin, steve;
    final NamespacedKey gem = new NamespacedKey("calriro", "gem");

    @BeforeEach
    void enable() throws Exception {
        start(CONFIG);
        admin = server.join("Admin");
        admin.setOp(true);
        steve = server.join("Steve");
    }

    /**
     * Runs a command line as the console; the line has no leading slash.
     */
    void console(String line) { server.dispatchCommand(server.getConsoleSender(), line); }

    /**
     * True if any logged line contains the text, so order and extra lines don't matter.
     */
    boolean logged(String text) { return server.log().stream().anyMatch(l -> l.contains(text)); }

    String title(StandInPlayer p) { return p.getOpenInventory().getTitle(); }

    @Test
    void helpTranslatesAmpersandCodes() {
        steve.chat("/ls help");
        List<String> m = steve.messages();
        assertTrue(m.get(0).startsWith("§aCalriRo §7(v"), m.get(0));
        assertTrue(m.contains("§e/ls reload §7- reload config & recipes"), m.toString());
        // No '&' followed by a hex digit may survive, so every help line went through colour
        // translation.
        assertTrue(m.stream().noneMatch(l -> l.matches(".*&[0-9a-f].*")), m.toString());
    }

    @Test
    void listShowsBlockedOutputsAndEachRecipe() {
        console("calriro list");
        assertTrue(logged("§6Blocked outputs (1):"));
        assertTrue(logged(" §7- §cTORCH"));
        assertTrue(logged("§6Custom recipes (2, §a1 added§6, §c1 failed§6):"));
        assertTrue(logged(" §7- §ecalriro:gem§7 -> §bEMERALD x1 §8[shapeless] §aADDED"));
        // The bad recipe is listed with its failure reason, and the header counts 2 recipes, 1
        // added and 1 failed.
        assertTrue(logged("§ecalriro:bad§7 -> §bEMERALD x1 §8[shapeless] §cFAILED (§cunknown ingredient NOPE§7)"));
    }

    @Test
    void rescanFixbookAndReloadCountDiscoveries() throws Exception {
        steve.getInventory().addItem(new ItemStack(Material.DIRT));
        // Steve holds DIRT, gem's auto_unlock_on item, so rescan unlocks gem for him alone.
        console("ls rescan");
        assertTrue(logged("Newly unlocked recipes: §e1"));
        assertEquals(List.of(gem), List.copyOf(steve.discovered()));
        // fixbook covers both players but adds gem only once, to Admin, since Steve has it
        // already.
        console("ls fixbook");
        assertTrue(logged("§aFixed recipe books for 2 players. §7Added: 1"));
        assertTrue(admin.hasDiscoveredRecipe(gem));
        // Renaming gem to gem2 and reloading removes the old key; Steve, still holding DIRT,
        // discovers gem2, and Admin's discovered set, which held gem, ends empty.
        writeConfig(CONFIG.replace("gem", "gem2"));
        admin.chat("/ls reload");
        assertTrue(admin.messages().get(0).startsWith("§aCalriRo reloaded in"));
        assertNull(Bukkit.getRecipe(gem));
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey("calriro", "gem2")));
        assertTrue(admin.discovered().isEmpty());
    }

    @Test
    void deleteRemovesFromConfigAndServer() throws Exception {
        // GEM deletes gem, so the key lookup ignores case; bad stays, a second delete reports not
        // found, and no key prints usage.
        console("ls delete GEM");
        assertTrue(logged("§aRecipe '§egem§a' deleted and config reloaded."));
        assertNull(Bukkit.getRecipe(gem));
        String cfg = Files.readString(dataFile("config.yml").toPath());
        assertFalse(cfg.contains("gem"), cfg);
        assertTrue(cfg.contains("bad"), cfg);
        console("ls delete gem");
        assertTrue(logged("§cRecipe '§egem§c' not found in config."));
        console("ls delete");
        assertTrue(logged("§cUsage: /ls delete <recipe_key>"));
    }

    @Test
    void createChecksSenderAndKey() {
        // create refuses the console, refuses bad-key for its hyphen and an existing key, yet
        // Fresh_One opens the type selector.
        console("ls create fresh");
        assertTrue(logged("§cThis command can only be used by players."));
        admin.chat("/ls create bad-key");
        admin.chat("/ls create gem");
        assertEquals(List.of("§cKey must contain only lowercase letters, numbers, and underscores.",
                "§cA recipe with key '§egem§c' already exists! Use /ls delete first."), admin.messages());
        admin.chat("/ls create Fresh_One");
        assertTrue(title(admin).endsWith("Select Recipe Type"), title(admin));
    }

    @Test
    void browserPermissionsAndUnknown() throws Exception {
        // A bare /ls and /ls recipes both open the browser for Steve; delete is refused for
        // permission and nope as unknown, and the gem recipe and config are untouched.
        steve.chat("/ls");
        assertTrue(title(steve).contains("CalriRo Recipes"), title(steve));
        steve.closeInventory();
        steve.chat("/ls recipes");
        assertTrue(title(steve).contains("CalriRo Recipes"), title(steve));
        steve.chat("/ls delete gem");
        steve.chat("/ls nope");
        assertEquals(List.of("§cYou don't have permission to use this command.",
                "§cUnknown subcommand. Use §e/ls help§c."), steve.messages());
        assertNotNull(Bukkit.getRecipe(gem));
        assertTrue(Files.readString(dataFile("config.yml").toPath()).contains("gem"));
    }

    @Test
    void tabCompletesPermittedNamesAndDeleteKeys() {
        // Completion offers only names the sender may use, in registration order; Admin sees 8
        // names, and delete keys complete from G only for Admin.
        assertEquals(List.of("help", "recipes"), server.tabComplete(steve, "ls "));
        assertEquals(List.of("reload", "rescan", "recipes"), server.tabComplete(admin, "ls re"));
        assertEquals(8, server.tabComplete(admin, "ls ").size());
        assertEquals(List.of("gem"), server.tabComplete(admin, "ls delete G"));
        assertEquals(List.of(), server.tabComplete(steve, "ls delete g"));
    }
}
