package dev.calriro.recipes;

import dev.calriro.CalriRo;
import dev.calriro.recipes.parsers.AdjacentPairParser;
import dev.calriro.recipes.parsers.BlastingParser;
import dev.calriro.recipes.parsers.BrewingParser;
import dev.calriro.recipes.parsers.CampfireParser;
import dev.calriro.recipes.parsers.FurnaceParser;
import dev.calriro.recipes.parsers.RecipeParser;
import dev.calriro.recipes.parsers.ShapedParser;
import dev.calriro.recipes.parsers.ShapelessParser;
import dev.calriro.recipes.parsers.SmithingTransformParser;
import dev.calriro.recipes.parsers.SmokingParser;
import dev.calriro.recipes.parsers.StonecuttingParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * Config-driven recipe engine:
 *  - clear block list
 *  - optionally remove vanilla recipes by output material (respects world filter)
 *  - register custom recipes through the registered parsers
 *  - auto_unlock_on trigger materials
 *  - per-recipe data map for player-facing GUI
 */
public final class RecipeLoader {

    private final CalriRo plugin;
    private final Logger log;

    // Blocked outputs and unlock triggers
    private final Set<Material> blockedOutputs = EnumSet.noneOf(Material.class);
    /**
     * Each trigger material maps to every key of every recipe that lists it; a material listed
     * twice in one recipe adds that recipe's keys twice.
     */
    private final Map<Material, List<NamespacedKey>> unlockTriggers = new EnumMap<>(Material.class);

    // Tracking for other modules
    private final Set<NamespacedKey> customKeys = new HashSet<>();
    private final Set<NamespacedKey> showcaseKeys = new HashSet<>();
    /**
     * Never cleared by loadAndApply, so recipes removed across several reloads pile up here until
     * restoreRemovedVanillaRecipes runs.
     */
    private final Map<NamespacedKey, Recipe> removedVanillaRecipes = new HashMap<>();

    // Recipe data for player GUI
    private final Map<String, RecipeData> recipeDataMap = new LinkedHashMap<>();
    private final Map<NamespacedKey, RecipeData> recipeDataByKey = new HashMap<>();
    /**
     * Immutable snapshot, replaced wholesale at the end of each loadAndApply.
     */
    private List<RecipeData> distinctRecipes = List.of();

    // Cooking fuel index: blockType -> inputMaterial -> allowed fuels
    private final Map<Material, Map<Material, Set<String>>> cookingFuelIndex = new EnumMap<>(Material.class);

    // Campfire recipe index: inputMaterial -> recipe key
    private final Map<Material, NamespacedKey> campfireRecipesByInput = new EnumMap<>(Material.class);

    // Brewing recipe index
    /**
     * Custom brewing recipe entry with potion-type precision.
     *
     * inputType == null means the recipe accepts ANY inputItem regardless of bottle type.
     */
    public record BrewingEntry(Material ingredient, Material inputItem, PotionType inputType, ItemStack result) {}
    private final List<BrewingEntry> brewingRecipes = new ArrayList<>();
    private final Set<Material> brewingIngredientMaterials = EnumSet.noneOf(Material.class);

    // World fences
    private boolean whitelistWorldOff = true;
    private final Set<String> worldList = new HashSet<>();

    // Parser registry for extensibility
    private final Map<String, RecipeParser> parsers = new LinkedHashMap<>();

    public RecipeLoader(CalriRo plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        registerParser(new ShapedParser());
        registerParser(new ShapelessParser());
        registerParser(new AdjacentPairParser());
        registerParser(new FurnaceParser());
        registerParser(new BlastingParser());
        registerParser(new SmokingParser());
        registerParser(new CampfireParser());
        registerParser(new StonecuttingParser());
        registerParser(new SmithingTransformParser());
        registerParser(new BrewingParser());
    }

    /** Register or override a parser for a given type string. */
    public void registerParser(RecipeParser parser) {
        // A parser with an existing typeName replaces the old one. Lookups lowercase the config
        // type first, so typeName must be lowercase to ever match.
        parsers.put(parser.typeName(), parser);
    }

    /**
     * Re-adds all vanilla recipes that were removed by {@link #loadAndApply}
     * and logs how many were restored.
     */
    public void restoreRemovedVanillaRecipes() {
        // Nothing to restore, so this returns early without logging.
        if (removedVanillaRecipes.isEmpty()) return;
        int restored = 0;
        for (Recipe r : removedVanillaRecipes.values()) {
            try {
                // Only recipes the server actually accepted are counted.
                if (Bukkit.addRecipe(r)) restored++;
            } catch (IllegalStateException ignored) {
                // Recipe already present; not an error
            }
        }
        // Cleared so a second call cannot re-add the same recipes.
        removedVanillaRecipes.clear();
        log.info("[CalriRo] Restored " + restored + " previously-removed vanilla recipes.");
    }

    /**
     * Rebuilds every index from the current config. removedVanillaRecipes and registeredKeysOut
     * are not cleared here; parsers receive registeredKeysOut and may add to it.
     */
    public RecipeReport loadAndApply(Set<NamespacedKey> registeredKeysOut) {
        blockedOutputs.clear();
        unlockTriggers.clear();
        customKeys.clear();
        showcaseKeys.clear();
        recipeDataMap.clear();
        recipeDataByKey.clear();
        cookingFuelIndex.clear();
        campfireRecipesByInput.clear();
        brewingRecipes.clear();
        brewingIngredientMaterials.clear();

        FileConfiguration cfg = plugin.getConfig();
        List<RecipeReport.Single> singles = new ArrayList<>();

        // ===== World filter =====
        whitelistWorldOff = cfg.getBoolean("world_filter.whitelistworldoff", true);
        worldList.clear();
        for (String w : cfg.getStringList("world_filter.worlds")) {
            if (w != null && !w.isBlank()) worldList.add(w.trim().toLowerCase(Locale.ROOT));
        }
        // Same rule as isWorldFilterActive: the filter counts as active only with the whitelist on
        // and at least one world listed.
        boolean worldFilterActive = !whitelistWorldOff && !worldList.isEmpty();

        // ===== Blocked outputs =====
        for (String s : cfg.getStringList("remove_by_output")) {
            Material mat = parseMaterial(s);
            if (mat != null) blockedOutputs.add(mat);
            else log.warning("[CalriRo] Unknown material in remove_by_output: " + s);
        }

        // ===== Remove vanilla by output (global only when filter off) =====
        if (!worldFilterActive) {
            // Keys are collected first and removed after the iteration ends, so the recipe
            // registry is not changed while it is being walked.
            List<NamespacedKey> toRemove = new ArrayList<>();
            Iterator<Recipe> it = Bukkit.recipeIterator();
            while (it.hasNext()) {
                Recipe r = it.next();
                if (!(r instanceof Keyed k)) continue;
                if (r.getResult() != null && blockedOutputs.contains(r.getResult().getType())) {
                    toRemove.add(k.getKey());
                    // putIfAbsent keeps the first captured instance if the same key shows up
                    // again.
                    removedVanillaRecipes.putIfAbsent(k.getKey(), r);
                }
            }
            for (NamespacedKey k : toRemove) Bukkit.removeRecipe(k);
            log.info("[CalriRo] Removed " + toRemove.size() + " vanilla recipes by output (global).");
        } else {
            log.info("[CalriRo] World filter active -> not removing vanilla recipes globally.");
        }

        // ===== Custom recipes =====
        for (Map<?, ?> entry : cfg.getMapList("custom_recipes")) {
            String keyStr = String.valueOf(entry.get("key"));
            NamespacedKey key = null;
            // A missing type becomes the string "null" and fails the parser lookup below.
            String type = String.valueOf(entry.get("type")).toLowerCase(Locale.ROOT);

            try {
                // Inside the try, so an invalid key is reported FAILED like any other bad entry.
                key = parseKey(keyStr);
                // A result that is not a map throws ClassCastException, which the catch below
                // records as a failed entry.
                Map<?, ?> resultSec = (Map<?, ?>) entry.get("result");
                if (resultSec == null) throw new IllegalArgumentException("missing result");

                ItemStack result = ItemBuilder.fromResultMap(resultSec, log);
                if (result == null) throw new IllegalArgumentException("bad result item");

                final Material outMat = result.getType();
                final int amount = result.getAmount();

                // Remove colliding recipes from other namespaces before adding
                boolean replaceExisting = entry.get("replace_existing") == null
                        || Boolean.parseBoolean(String.valueOf(entry.get("replace_existing")));

                // The recipe registry is server-wide, so colliding recipes are left in place while
                // a world filter is active.
                if (replaceExisting && !worldFilterActive) {
                    List<NamespacedKey> toRemove = new ArrayList<>();
                    // Recipes in this plugin's own namespace are spared, so custom recipes sharing
                    // an output material do not remove each other.
                    String pluginNs = plugin.getName().toLowerCase(Locale.ROOT);
                    Iterator<Recipe> it = Bukkit.recipeIterator();
                    while (it.hasNext()) {
                        Recipe r = it.next();
                        if (!(r instanceof Keyed k)) continue;
                        if (r.getResult() != null && r.getResult().getType() == outMat
                                && !k.getKey().getNamespace().equals(pluginNs)) {
                            toRemove.add(k.getKey());
                            removedVanillaRecipes.putIfAbsent(k.getKey(), r);
                        }
                    }
                    for (NamespacedKey k : toRemove) Bukkit.removeRecipe(k);
                }

                // Parse
                RecipeParser parser = parsers.get(type);
                if (parser == null) throw new IllegalArgumentException("unknown type " + type);
                RecipeParser.ParseResult pr = parser.parse(key, entry, result, registeredKeysOut);
                log.info("[CalriRo] Recipe '" + keyStr + "' (" + type + "): "
                        + (pr.success() ? "OK" : "FAILED \u2014 " + pr.error()));

                if (pr.success()) {
                    for (NamespacedKey k : pr.allKeys()) customKeys.add(k);
                    if (pr.showcaseKey() != null) showcaseKeys.add(pr.showcaseKey());

                    // Auto-unlock triggers
                    List<NamespacedKey> triggerKeys = pr.allKeys().isEmpty() ? List.of(key) : pr.allKeys();
                    List<?> triggers = (List<?>) entry.get("auto_unlock_on");
                    if (triggers != null) {
                        for (Object t : triggers) {
                            Material tm = parseMaterial(String.valueOf(t));
                            if (tm != null) {
                                // Lists accumulate across all config entries that name the same
                                // trigger material.
                                unlockTriggers.computeIfAbsent(tm, m -> new ArrayList<>()).addAll(triggerKeys);
                            } else {
                                log.warning("[CalriRo] Bad auto_unlock_on material: " + t);
                            }
                        }
                    }

                    // Build recipe data
                    RecipeData.Builder dataBuilder = RecipeData.builder(key, type, result)
                            .ingredientSummary(pr.ingredientSummary())
                            .autoUnlockOn(triggers != null ? triggers.stream().map(String::valueOf).toList() : List.of());

                    // Permission
                    Object permObj = entry.get("permission");
                    if (permObj != null) dataBuilder.permission(String.valueOf(permObj));
                    Object permDenyObj = entry.get("permission_deny_message");
                    if (permDenyObj != null) dataBuilder.permissionDenyMessage(String.valueOf(permDenyObj));

                    // Cooldown & max crafts
                    dataBuilder.cooldownSeconds(parseInt(entry.get("cooldown"), 0));
                    dataBuilder.maxCrafts(parseInt(entry.get("max_crafts"), 0));
                    Object cdMsgObj = entry.get("cooldown_message");
                    if (cdMsgObj != null) dataBuilder.cooldownMessage(String.valueOf(cdMsgObj));
                    Object mcMsgObj = entry.get("max_crafts_message");
                    if (mcMsgObj != null) dataBuilder.maxCraftsMessage(String.valueOf(mcMsgObj));

                    // Crafting effects
                    parseEffects(entry, dataBuilder);

                    // Cooking fuel restriction
                    List<?> fuelList = (List<?>) entry.get("allowed_fuels");
                    if (fuelList != null && !fuelList.isEmpty()) {
                        List<String> fuels = fuelList.stream().map(String::valueOf).toList();
                        // Only allowed_fuels is stored as extra data. An empty list stores
                        // nothing.
                        dataBuilder.extraData(Map.of("allowed_fuels", fuels));
                    }

                    // Brewing recipe registration
                    if ("brewing".equals(type)) {
                        Material ingMat = parseMaterial(String.valueOf(entry.get("ingredient")));
                        Object inputRaw = entry.get("input");
                        Material inMat;
                        PotionType inputType = null;
                        // Only the map form can pin a potion type. A null inputType later matches
                        // any bottle of that material.
                        if (inputRaw instanceof Map<?, ?> inputMap) {
                            // Structured form: input: {item: POTION, potion_type: AWKWARD}
                            Object itemObj = inputMap.get("item");
                            inMat = itemObj != null ? parseMaterial(String.valueOf(itemObj)) : null;
                            Object ptObj = inputMap.get("potion_type");
                            if (ptObj != null) inputType = ItemBuilder.lookupPotionType(String.valueOf(ptObj));
                        } else {
                            // Short form: input: POTION  (accepts any potion type)
                            inMat = inputRaw != null ? parseMaterial(String.valueOf(inputRaw)) : null;
                        }
                        // A brewing entry that cannot be indexed is still reported as added,
                        // because the parser already succeeded.
                        if (ingMat != null && inMat != null) {
                            // List order follows config order, and getBrewingResult returns the
                            // first match.
                            brewingRecipes.add(new BrewingEntry(ingMat, inMat, inputType, result));
                            brewingIngredientMaterials.add(ingMat);
                            log.info("[CalriRo] [Brewing] indexed: ingredient=" + ingMat
                                    + ", input=" + inMat
                                    + ", input_type=" + (inputType != null ? inputType.name() : "ANY")
                                    + ", result=" + result.getType()
                                    + " (resultMeta=" + (result.hasItemMeta() ? "yes" : "no") + ")");
                        } else {
                            log.warning("[CalriRo] [Brewing] FAILED to index recipe '"
                                    + keyStr + "': ingredient=" + ingMat + ", input=" + inMat);
                        }
                    }

                    // Campfire recipe index
                    if ("campfire".equals(type)) {
                        Object inputObj = entry.get("input");
                        if (inputObj != null) {
                            Material inputMat = parseMaterial(String.valueOf(inputObj));
                            if (inputMat != null) {
                                // A later campfire recipe with the same input replaces the earlier
                                // one here.
                                campfireRecipesByInput.put(inputMat, key);
                            }
                        }
                    }

                    // Build cooking fuel index
                    Material blockType = cookingBlockType(type);
                    if (blockType != null) {
                        Object inputObj = entry.get("input");
                        if (inputObj != null) {
                            Material inputMat = parseMaterial(String.valueOf(inputObj));
                            // Only a plain material input is indexed, and only when at least one
                            // fuel is listed. No entry here means fuel is unrestricted.
                            if (inputMat != null && fuelList != null && !fuelList.isEmpty()) {
                                Set<String> fuels = new HashSet<>();
                                // Fuel names are stored exactly as written in config; duplicates
                                // collapse into one.
                                for (Object f : fuelList) fuels.add(String.valueOf(f));
                                cookingFuelIndex
                                        .computeIfAbsent(blockType, bt -> new EnumMap<>(Material.class))
                                        .put(inputMat, Collections.unmodifiableSet(fuels));
                            }
                        }
                    }

                    RecipeData data = dataBuilder.build();

                    // Index by primary key
                    recipeDataMap.put(key.getKey(), data);
                    recipeDataByKey.put(key, data);
                    // Also index by all generated keys
                    for (NamespacedKey k : pr.allKeys()) {
                        if (!k.equals(key)) {
                            recipeDataMap.put(k.toString(), data);
                            recipeDataByKey.put(k, data);
                        }
                    }

                    String extra = "";
                    if ("adjacent_pair".equals(type)) {
                        extra = "placements=" + pr.allKeys().size()
                                + ", showcase=" + (pr.showcaseKey() != null ? pr.showcaseKey().getKey() : "none");
                    }
                    singles.add(new RecipeReport.Single(
                            key.toString(), type, outMat.name() + " x" + amount, true, extra));

                } else {
                    singles.add(new RecipeReport.Single(
                            key.toString(), type, outMat.name() + " x" + amount, false, pr.error()));
                }

            } catch (Exception ex) {
                // parseKey returns null for a blank key, so the raw string is reported instead.
                // The output is unknown because the failure may have happened before the result
                // was built.
                singles.add(new RecipeReport.Single(
                        (key == null ? keyStr : key.toString()),
                        (type == null ? "(?)" : type),
                        "(unknown)", false, ex.getMessage()));
            }
        }

        // Precompute distinct recipes for view
        distinctRecipes = List.copyOf(new LinkedHashSet<>(recipeDataMap.values()));

        return new RecipeReport(singles);
    }

    // ===== Effect parsing =====

    private void parseEffects(Map<?, ?> entry, RecipeData.Builder builder) {
        Object effectsObj = entry.get("effects");
        // With no effects map, no effect values are set on the builder at all, including volume,
        // pitch and count.
        if (!(effectsObj instanceof Map<?, ?> effects)) return;

        // Sound
        Object soundObj = effects.get("sound");
        if (soundObj != null) {
            try {
                // An unknown name is logged and the sound is left unset, while volume and pitch
                // below are still applied.
                builder.sound(Sound.valueOf(String.valueOf(soundObj).toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                log.warning("[CalriRo] Unknown sound: " + soundObj);
            }
        }
        // Missing or non-numeric values fall back to 1.0.
        builder.soundVolume(parseFloat(effects.get("sound_volume"), 1.0f));
        builder.soundPitch(parseFloat(effects.get("sound_pitch"), 1.0f));

        // Particle
        Object particleObj = effects.get("particle");
        if (particleObj != null) {
            try {
                builder.particle(Particle.valueOf(String.valueOf(particleObj).toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                log.warning("[CalriRo] Unknown particle: " + particleObj);
            }
        }
        // Defaults to 30 particles when missing or non-numeric.
        builder.particleCount(parseInt(effects.get("particle_count"), 30));
    }

    // ===== Parsing helpers =====

    private Material parseMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        // Modern names come first; the true flag then also accepts legacy material names. Enum
        // valueOf is the last fallback before giving up with null.
        Material m = Material.matchMaterial(s);
        if (m == null) m = Material.matchMaterial(s, true);
        if (m != null) return m;
        try {
            return Material.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private NamespacedKey parseKey(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        if (!s.contains(":")) {
            // A key without a colon goes into this plugin's namespace, lowercased. With a colon,
            // only the first colon splits, and both parts are used as written.
            return new NamespacedKey(plugin, s.toLowerCase(Locale.ROOT));
        }
        String[] p = s.split(":", 2);
        return new NamespacedKey(p[0], p[1]);
    }

    private int parseInt(Object obj, int def) {
        // Catching Exception also covers null, which String.valueOf turns into "null". No range
        // check is applied.
        try { return Integer.parseInt(String.valueOf(obj)); } catch (Exception e) { return def; }
    }

    private float parseFloat(Object obj, float def) {
        try { return Float.parseFloat(String.valueOf(obj)); } catch (Exception e) { return def; }
    }

    // ===== Getters =====

    public Set<Material> getBlockedOutputs() {
        // These views are read-only but live, so they reflect the next loadAndApply.
        return Collections.unmodifiableSet(blockedOutputs);
    }

    public Map<Material, List<NamespacedKey>> getUnlockTriggers() {
        return Collections.unmodifiableMap(unlockTriggers);
    }

    public Set<NamespacedKey> getCustomKeys() {
        return Collections.unmodifiableSet(customKeys);
    }

    public Set<NamespacedKey> getShowcaseKeys() {
        return Collections.unmodifiableSet(showcaseKeys);
    }

    public Map<String, RecipeData> getRecipeDataMap() {
        return Collections.unmodifiableMap(recipeDataMap);
    }

    /** Returns distinct recipes (one per logical recipe, not per alias). */
    public List<RecipeData> getDistinctRecipes() {
        return distinctRecipes;
    }

    /** Look up recipe data by NamespacedKey. */
    public RecipeData getRecipeData(NamespacedKey key) {
        if (key == null) return null;
        return recipeDataByKey.get(key);
    }

    public String getDenyMessage() {
        // %item% is a placeholder in the default message.
        return plugin.getConfig().getString("deny_message", "&cCrafting of &e%item% &cis disabled on this server.");
    }

    public boolean isWorldAllowed(World world) {
        // A null world is always allowed. With the whitelist on and no worlds listed, every world
        // is denied, even though isWorldFilterActive then reports false.
        if (world == null) return true;
        if (whitelistWorldOff) return true;
        if (worldList.isEmpty()) return false;
        return worldList.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    public boolean isWorldFilterActive() {
        return !whitelistWorldOff && !worldList.isEmpty();
    }

    /**
     * Returns the set of allowed fuel item names for the given cooking block type
     * with the given input material, or null if fuel is unrestricted.
     *
     * @param blockType FURNACE, BLAST_FURNACE, or SMOKER
     * @param input     the item being cooked
     * @return set of fuel item names (e.g. "COAL", "BLAZE_ROD"), or null
     */
    public Set<String> getAllowedFuels(Material blockType, Material input) {
        // null at either level means no fuel restriction for this block and input.
        Map<Material, Set<String>> inner = cookingFuelIndex.get(blockType);
        if (inner == null) return null;
        return inner.get(input);
    }

    /**
     * Returns the NamespacedKey of a custom campfire recipe for the given input material,
     * or null if no custom campfire recipe exists for that input.
     */
    public NamespacedKey getCampfireRecipeKey(Material input) {
        if (input == null) return null;
        return campfireRecipesByInput.get(input);
    }

    /**
     * Looks up a custom brewing result for the given brewing inputs.
     *
     * @param ingredient the material placed in the brewing ingredient slot
     * @param bottle     the ItemStack in the bottle input slot (used for material + PotionType check)
     * @return the result potion, or null if no custom recipe matches
     */
    public ItemStack getBrewingResult(Material ingredient, ItemStack bottle) {
        if (ingredient == null || bottle == null) return null;
        Material bottleItem = bottle.getType();
        PotionType bottleType = null;
        // Bottles without PotionMeta keep bottleType null, so they only match entries that accept
        // any potion type.
        if (bottle.getItemMeta() instanceof PotionMeta pm) {
            bottleType = pm.getBasePotionType();
        }
        return getBrewingResult(ingredient, bottleItem, bottleType);
    }

    /**
     * Looks up a custom brewing result for the given brewing inputs.
     *
     * @param ingredient the material placed in the brewing ingredient slot
     * @param bottleItem the material of the item in the bottle slot
     * @param bottleType the PotionType of the bottle (null for non-potion items)
     * @return the result potion, or null if no custom recipe matches
     */
    public ItemStack getBrewingResult(Material ingredient, Material bottleItem, PotionType bottleType) {
        if (ingredient == null || bottleItem == null) return null;
        // Linear scan in config order; the first matching entry wins.
        for (BrewingEntry entry : brewingRecipes) {
            if (entry.ingredient() != ingredient || entry.inputItem() != bottleItem)
                continue;
            // inputType == null -> any potion type matches this entry
            // inputType != null -> stored potion type must equal bottle potion type exactly
            if (entry.inputType() != null && entry.inputType() != bottleType)
                continue;
            return entry.result();
        }
        return null;
    }

    /**
     * Returns {@code true} if the given material is a registered brewing ingredient
     * (i.e. it appears as {@code ingredient} in at least one custom brewing recipe).
     *
     * @param ingredient the material to check
     * @return true if it is a known brewing ingredient
     */
    public boolean isBrewingIngredient(Material ingredient) {
        if (ingredient == null) return false;
        return brewingIngredientMaterials.contains(ingredient);
    }

    /** Maps recipe type to the corresponding vanilla block used with fuel. */
    private static Material cookingBlockType(String type) {
        // Campfire is deliberately absent: it has no fuel slot to restrict.
        return switch (type) {
            case "furnace" -> Material.FURNACE;
            case "blasting" -> Material.BLAST_FURNACE;
            case "smoking" -> Material.SMOKER;
            default -> null;
        };
    }
}
