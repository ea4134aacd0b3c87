/*
 * Drives the recipe-creator GUI end to end. A player joins as op and opens an editor with /ls
 * create or the chat key prompt, then clicks editor slots and picks items from their own
 * inventory. Each test then reads config.yml back from disk and checks the recipe registered with
 * Bukkit. Every test starts from CONFIG, whose single shaped recipe old_stick gives the
 * key-collision and edit-existing paths something to hit. Helpers strip § colour codes so
 * assertions compare plain text. quitAll must run after each test because creator sessions outlive
 * a single test.
 */
package dev.calriro;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.junit.jupiter.api.Assertions.*;

import dev.calriro.gui.RecipeCreatorGUI;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInItemMeta;
import standin.StandInPlayer;

class CreatorGuiTest extends ServerTest {

    static final String CONFIG = """
            update_checker: false
            custom_recipes:
              - key: old_stick
                type: shaped
                shape: ["P", "P"]
                ingredients: {P: OAK_PLANKS}
                result: {item: STICK, amount: 8}
            """;
    static final String CANCELLED = "Recipe creation cancelled.";

    @AfterEach
    void quitAll() {
        // The null check covers a test that failed before start() created a server; quitting every
        // player ends any open creator session so none carries into the next test.
        if (server != null) server.getOnlinePlayers().forEach(server::quit); // sessions are static
    }

    /**
     * Drops each § together with the one character after it, so "§aRecipe saved" becomes "Recipe
     * saved"; a null input returns null instead of throwing.
     */
    static String plain(String s) { return s == null ? null : s.replaceAll("\u00a7.", ""); }
    static String last(StandInPlayer p) { return plain(p.lastMessage()); }
    static String title(StandInPlayer p) { return plain(p.getOpenInventory().getTitle()); }
    static List<String> said(StandInPlayer p) { return p.messages().stream().map(CreatorGuiTest::plain).toList(); }

    StandInPlayer op(String name) {
        StandInPlayer p = server.join(name);
        p.setOp(true);
        return p;
    }

    /** /ls create key, then clicks the given type-selector slots. */
    StandInPlayer editor(String key, int... clicks) throws Exception {
        start(CONFIG);
        StandInPlayer p = op("Alex");
        p.chat("/ls create " + key);
        for (int c : clicks) p.click(c, LEFT);
        return p;
    }

    /**
     * Fills slots 0 upward in argument order, so pick(p, slot, i) refers to items[i]; give(p,
     * STICK, COAL) puts COAL at index 1.
     */
    static void give(StandInPlayer p, ItemStack... items) {
        for (int i = 0; i < items.length; i++) p.getInventory().setItem(i, items[i]);
    }

    static ItemStack item(Material m) { return new ItemStack(m); }

    /**
     * Sets only the base potion type, so two POTION stacks differ only by that type; the brewing
     * test uses this to tell the input bottle from the result.
     */
    static ItemStack potion(PotionType t) {
        ItemStack s = new ItemStack(Material.POTION);
        PotionMeta m = (PotionMeta) s.getItemMeta();
        m.setBasePotionType(t);
        s.setItemMeta(m);
        return s;
    }

    /** Selects an editor slot, then clicks an item in the player's own inventory (raw slot 54 + i). */
    static void pick(StandInPlayer p, int slot, int invSlot) {
        p.click(slot, LEFT);
        // With give() filling from index 0, pick(p, 24, 2) arms editor slot 24 and then supplies
        // the third item given.
        p.click(54 + invSlot, LEFT);
    }

    String saved(String key) {
        // Reads the file on disk rather than the plugin's memory, so the test checks what was
        // actually written.
        List<String> l = YamlConfiguration.loadConfiguration(dataFile("config.yml")).getMapList("custom_recipes")
                .stream().filter(m -> key.equals(m.get("key"))).map(Object::toString).toList();
        // Exactly one match is required, so an edit that appended a second entry with the same key
        // fails here instead of passing.
        assertEquals(1, l.size(), l::toString);
        // The map's toString keeps the entry's key order, so tests compare the whole saved entry,
        // field order included, as one string.
        return l.get(0);
    }

    void prompt(StandInPlayer p) {
        // Opens the /ls browser; slot 46 there starts the chat key prompt.
        p.chat("/ls");
        p.click(46, LEFT);
    }

    @Test
    @SuppressWarnings("unchecked")
    void chatKeyPromptRefusesCancelBadAndTakenKeysAndKeepsTheLineOutOfPublicChat() throws Exception {
        start(CONFIG);
        StandInPlayer p = op("Alex"), bob = server.join("Bob");
        String[][] cases = {{"cancel", CANCELLED},
            {"bad-key", "Invalid key. Use only lowercase letters, numbers, and underscores."},
            {"old_stick", "A recipe with key 'old_stick' already exists. Use /ls delete first."}};
        // The prompt is reopened before each reply so every case starts fresh; the three cases
        // cover the cancel word, a key with a hyphen, and the key already in CONFIG.
        for (String[] c : cases) {
            prompt(p);
            p.chat(c[0]);
            // One tick runs before the reply is read, so a message delivered on the next tick is
            // still seen.
            server.tick();
            assertEquals(c[1], last(p));
        }
        prompt(p);
        // Back-dates this player's pending-prompt timestamp by 31 seconds through reflection,
        // which makes the prompt count as expired.
        Field pending = RecipeCreatorGUI.class.getDeclaredField("pendingKeyInput");
        pending.setAccessible(true);
        ((Map<UUID, Long>) pending.get(null)).put(p.getUniqueId(), System.currentTimeMillis() - 31_000);
        // Because the prompt has expired, the line goes to public chat, and Bob sees it as "<Alex>
        // late_key".
        p.chat("late_key");
        server.tick();
        assertEquals("<Alex> late_key", bob.lastMessage());
        bob.clearMessages();
        prompt(p);
        // Mixed case is accepted and lowercased: "New_Key" becomes new_key in the display name of
        // slot 4. Bob's empty message list shows that the answered line stayed out of public chat.
        p.chat("New_Key");
        server.tick();
        assertEquals("Select Recipe Type", title(p));
        assertEquals("Create: new_key",
            plain(((StandInItemMeta) p.getOpenInventory().getTopInventory().getItem(4).getItemMeta()).getDisplayName()));
        assertEquals(List.of(), bob.messages());
        // Once the prompt is answered, ordinary chat reaches other players again.
        p.chat("hello");
        assertEquals("<Alex> hello", bob.lastMessage());
    }

    @Test
    void typeSelectorOpensCraftingAndCookingSubmenusAndGoesBack() throws Exception {
        StandInPlayer p = editor("nav");
        // The click on menu slot 0 is cancelled, so menu icons cannot be taken.
        assertTrue(p.click(0, LEFT).isCancelled());
        // Slot 20 opens Crafting and slot 21 opens Cooking; slot 31 in either submenu goes back,
        // and slot 22 under Cooking opens the smoking editor for the same key.
        Object[][] steps = {{20, "Crafting Recipes"}, {31, "Select Recipe Type"}, {21, "Cooking Recipes"},
            {31, "Select Recipe Type"}, {21, "Cooking Recipes"}, {22, "Create: nav (smoking)"}};
        for (Object[] s : steps) {
            p.click((Integer) s[0], LEFT);
            assertEquals(s[1], title(p));
        }
        // Moving between menus must not end the session, so no cancel message may appear.
        assertFalse(said(p).contains(CANCELLED));
    }

    @Test
    void shapedRecipeIsValidatedSavedAndRegistered() throws Exception {
        StandInPlayer p = editor("my_shaped", 20, 21);
        give(p, item(Material.IRON_INGOT), item(Material.STICK), item(Material.DIAMOND));
        // Saving with nothing set shows the result check runs first; once a result is set, the
        // ingredient check follows.
        p.click(53, LEFT);
        assertEquals("You must set a result item! Click the result slot.", last(p));
        pick(p, 24, 2);
        p.click(53, LEFT);
        assertEquals("You must set at least one ingredient!", last(p));
        // Slots 10 to 12 are the grid's top row and 20 is its centre; slot 30 is filled and then
        // cleared by a right click, which leaves the third row blank in the saved shape.
        for (int s : new int[] {10, 11, 12}) pick(p, s, 0);
        pick(p, 20, 1);
        pick(p, 30, 1);
        p.click(30, RIGHT);
        // The result amount starts at 1; left, left, right gives 1+1+1-1 = 2, matching amount=2.
        p.click(34, LEFT);
        p.click(34, LEFT);
        p.click(34, RIGHT);
        p.click(53, LEFT);
        assertEquals("Recipe 'my_shaped' saved and loaded!", last(p));
        // Letters follow first appearance in the grid: IRON_INGOT becomes A and STICK becomes B.
        // auto_unlock_on lists the ingredient materials.
        assertEquals("{key=my_shaped, type=shaped, shape=[AAA,  B ,    ], ingredients={A=IRON_INGOT, B=STICK}, "
            + "result={item=DIAMOND, amount=2}, auto_unlock_on=[IRON_INGOT, STICK]}", saved("my_shaped"));
        Recipe r = Bukkit.getRecipe(new NamespacedKey("calriro", "my_shaped"));
        assertEquals(new ItemStack(Material.DIAMOND, 2), ((ShapedRecipe) r).getResult());
        assertEquals("Crafting", title(p));
        assertFalse(said(p).contains(CANCELLED));
    }

    @Test
    void changingTypeKeepsTheSessionAndFurnaceSavesTimeExperienceAndFuels() throws Exception {
        StandInPlayer p = editor("my_smelt", 20, 21);
        give(p, item(Material.CLAY_BALL), item(Material.BRICK), item(Material.COAL), item(Material.CHARCOAL));
        pick(p, 10, 0);
        // Slot 4 returns to the type selector mid-edit; the title that follows still carries
        // my_smelt, so the key and session survive the type change.
        p.click(4, LEFT);
        assertEquals("Select Recipe Type", title(p));
        p.click(21, LEFT);
        p.click(20, LEFT);
        assertEquals("Create: my_smelt (furnace)", title(p));
        pick(p, 20, 0);
        pick(p, 24, 1);
        // Two picks on fuel slot 29 append, giving allowed_fuels=[COAL, CHARCOAL] in pick order.
        pick(p, 29, 2);
        pick(p, 29, 3);
        // Slots 37 and 38 adjust cooking time and experience; these four clicks produce the saved
        // 250 and 0.2.
        p.click(37, LEFT);
        p.click(37, LEFT);
        p.click(37, RIGHT);
        p.click(38, LEFT);
        p.click(53, LEFT);
        assertFalse(said(p).contains(CANCELLED));
        // experience is kept as a float, so 0.2f widened to double prints as 0.20000000298023224.
        assertEquals("{key=my_smelt, type=furnace, input=CLAY_BALL, experience=0.20000000298023224, cooking_time=250, "
            + "allowed_fuels=[COAL, CHARCOAL], result={item=BRICK, amount=1}, auto_unlock_on=[CLAY_BALL]}", saved("my_smelt"));
        FurnaceRecipe r = (FurnaceRecipe) Bukkit.getRecipe(new NamespacedKey("calriro", "my_smelt"));
        assertEquals(List.of(Material.CLAY_BALL, 250, 0.2f), List.of(r.getInput().getType(), r.getCookingTime(), r.getExperience()));
    }

    @Test
    void adjacentPairNeedsBothItemsAndSavesItsDirection() throws Exception {
        StandInPlayer p = editor("my_pair", 20, 23);
        give(p, item(Material.STICK), item(Material.COAL), item(Material.TORCH));
        // The result is set and only one item is placed, so saving must be refused with the
        // exactly-two-items message.
        pick(p, 24, 2);
        pick(p, 20, 0);
        p.click(53, LEFT);
        assertEquals("Adjacent pair requires exactly 2 items!", last(p));
        pick(p, 21, 1);
        // Two left clicks on slot 30 set the direction to vertical.
        p.click(30, LEFT);
        p.click(30, LEFT);
        p.click(53, LEFT);
        assertEquals("{key=my_pair, type=adjacent_pair, items=[STICK, COAL], direction=vertical, "
            + "result={item=TORCH, amount=1}, auto_unlock_on=[STICK, COAL]}", saved("my_pair"));
        List<String> placed = server.recipes().stream().filter(r -> r instanceof ShapedRecipe)
            .map(r -> ((ShapedRecipe) r).getKey().getKey()).filter(k -> k.startsWith("my_pair")).toList();
        assertFalse(placed.isEmpty());
        // Only placements whose keys start with my_pair_v may be registered, so no horizontal
        // placement slips in.
        assertTrue(placed.stream().allMatch(k -> k.startsWith("my_pair_v")), placed::toString);
    }

    @Test
    void brewingRecordsTheInputBottleAndThePotionResult() throws Exception {
        StandInPlayer p = editor("my_brew", 24);
        give(p, item(Material.BLAZE_POWDER), potion(PotionType.AWKWARD), potion(PotionType.STRENGTH), item(Material.SUGAR));
        // SUGAR is refused as a brewing result because it is not a potion; the next pick uses the
        // STRENGTH potion.
        pick(p, 24, 3);
        assertTrue(said(p).contains("Brewing results must be a real potion."));
        pick(p, 24, 2);
        // Slot 22 takes the AWKWARD input bottle and slot 13 the BLAZE_POWDER ingredient, each
        // saved with its potion type.
        pick(p, 22, 1);
        pick(p, 13, 0);
        p.click(53, LEFT);
        assertEquals("{key=my_brew, type=brewing, ingredient=BLAZE_POWDER, input={item=POTION, potion_type=AWKWARD}, "
            + "result={item=POTION, amount=1, potion_type=STRENGTH}, auto_unlock_on=[BLAZE_POWDER]}", saved("my_brew"));
        p.chat("/ls list");
        // The /ls list line shows that the brewing entry loaded after saving.
        assertTrue(said(p).contains(" - calriro:my_brew -> POTION x1 [brewing] ADDED"), () -> said(p).toString());
    }

    @Test
    void closingTheEditorEndsTheSession() throws Exception {
        StandInPlayer p = editor("gone", 20, 21);
        give(p, item(Material.STICK));
        pick(p, 24, 0);
        // Closing the editor inventory, even with a result set, ends the session with the cancel
        // message.
        p.closeInventory();
        assertEquals(CANCELLED, last(p));
    }

    @Test
    void editingAnExistingRecipeFromItsDetailViewReplacesItsEntry() throws Exception {
        start(CONFIG);
        StandInPlayer p = op("Alex");
        p.chat("/ls");
        // Slot 0 opens the detail view of old_stick and its slot 53 opens the creator prefilled
        // from config. The two OAK_PLANKS rows fill slots 10 and 19.
        p.click(0, LEFT);
        p.click(53, LEFT);
        assertEquals("Create: old_stick (shaped)", title(p));
        assertEquals(Material.OAK_PLANKS, p.getOpenInventory().getTopInventory().getItem(19).getType());
        give(p, item(Material.DIAMOND));
        // Picking a new result replaces the stack, so the amount becomes the picked item's 1
        // instead of the configured 8.
        pick(p, 24, 0);
        p.click(53, LEFT);
        // The shape is saved padded to three rows of three ("A  "), and saved() finding one entry
        // proves the old entry was replaced, not duplicated.
        assertEquals("{key=old_stick, type=shaped, shape=[A  , A  ,    ], ingredients={A=OAK_PLANKS}, "
            + "result={item=DIAMOND, amount=1}, auto_unlock_on=[OAK_PLANKS]}", saved("old_stick"));
        Recipe r = Bukkit.getRecipe(new NamespacedKey("calriro", "old_stick"));
        assertEquals(new ItemStack(Material.DIAMOND), r.getResult());
    }
}
