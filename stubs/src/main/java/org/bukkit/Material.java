// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only these constants exist, so any other real material name gives null from matchMaterial.
 */
public enum Material {
    AIR, ARROW, BARRIER, BLAST_FURNACE, BLAZE_POWDER, BOOK, BREWING_STAND, BUCKET, CAMPFIRE, CHEST, CLOCK, COAL,
    COMPASS, CRAFTING_TABLE, EMERALD_BLOCK, EXPERIENCE_BOTTLE, FURNACE, GRAY_STAINED_GLASS_PANE, IRON_BARS,
    KNOWLEDGE_BOOK, LADDER, LIGHT_GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, LINGERING_POTION, NETHER_STAR,
    PAPER, POTION, RAIL, REDSTONE_BLOCK, SMITHING_TABLE, SMOKER, SPLASH_POTION, STONECUTTER, SUNFLOWER, TNT,
    WRITABLE_BOOK, YELLOW_STAINED_GLASS_PANE,
    DIAMOND, STICK, IRON_INGOT, GOLD_INGOT, GLOWSTONE_DUST, BLAZE_ROD, GUNPOWDER, LAVA_BUCKET, CLAY, CLAY_BALL,
    BRICK, STONE, COBBLESTONE, OAK_PLANKS, OAK_LOG, IRON_BLOCK, DIAMOND_BLOCK, DIAMOND_SWORD, NETHERITE_SWORD,
    NETHERITE_INGOT, NETHERITE_UPGRADE_SMITHING_TEMPLATE, DIAMOND_PICKAXE, BEEF, COOKED_BEEF, POTATO, BAKED_POTATO,
    STONE_BRICKS, GLASS, SAND, REDSTONE, NETHER_WART, SUGAR, EMERALD, APPLE, GOLDEN_APPLE, TORCH, CHARCOAL,
    SOUL_CAMPFIRE, IRON_ORE, RAW_IRON, DIRT, GRASS_BLOCK, BRICKS;

    // Legacy (pre-1.13) names: some now mean another material, and the names below were added since.
    private static final Map<String, Material> LEGACY_RENAMED = Map.of("BRICK", BRICKS, "SULPHUR", GUNPOWDER);
    private static final Set<Material> NO_LEGACY_NAME = EnumSet.of(BLAST_FURNACE, CAMPFIRE, CLOCK, CRAFTING_TABLE,
            EXPERIENCE_BOTTLE, GRAY_STAINED_GLASS_PANE, IRON_BARS, LIGHT_GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
            RAIL, SMITHING_TABLE, SMOKER, STONECUTTER, SUNFLOWER, WRITABLE_BOOK, YELLOW_STAINED_GLASS_PANE, GUNPOWDER,
            OAK_PLANKS, OAK_LOG, NETHERITE_SWORD, NETHERITE_INGOT, NETHERITE_UPGRADE_SMITHING_TEMPLATE, BEEF,
            STONE_BRICKS, NETHER_WART, CHARCOAL, SOUL_CAMPFIRE, RAW_IRON, GRASS_BLOCK);

    public static Material matchMaterial(String name) {
        return matchMaterial(name, false);
    }

    public static Material matchMaterial(String name, boolean legacyName) {
        // A null name gives null here, whereas Bukkit rejects it with IllegalArgumentException.
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("minecraft:")) n = n.substring(10);
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        // Legacy lookup knows only the two tables above; Bukkit converts legacy names through the
        // server.
        if (legacyName && LEGACY_RENAMED.containsKey(n)) return LEGACY_RENAMED.get(n);
        try {
            Material m = valueOf(n);
            return legacyName && NO_LEGACY_NAME.contains(m) ? null : m;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
