package dev.calriro.gui;

import dev.calriro.util.ColorUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shared GUI utilities — item factory and cached constant item instances.
 *
 * <p>Constants are created once (static init) and reused across all
 * inventory opens.
 */
public final class GUIUtils {

    private GUIUtils() {}

    // ── item factory ──────────────────────────────────────────────────────────

    /** @param lore null or empty list → no lore is set. */
    public static ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        // Items with no meta are returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            if (lore != null && !lore.isEmpty()) {
                // toList() returns an unmodifiable list.
                meta.setLore(lore.stream().map(ColorUtil::colorize).toList());
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    // ── cached constant items ─────────────────────────────────────────────────

    private static final ItemStack FILLER =
            createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);

    /**
     * Returns the shared instance; changing it would change every GUI that uses it.
     */
    public static ItemStack fillerPane() { return FILLER; }

    private static final ItemStack PREV_PAGE =
            createItem(Material.ARROW, "&ePrevious Page", List.of("&7Click to go back"));

    public static ItemStack previousPage() { return PREV_PAGE; }

    private static final ItemStack NEXT_PAGE =
            createItem(Material.ARROW, "&eNext Page", List.of("&7Click to go forward"));

    public static ItemStack nextPage() { return NEXT_PAGE; }

    private static final ItemStack BACK_BTN =
            createItem(Material.BARRIER, "&cBack", List.of("&7Return to recipe list"));

    public static ItemStack backButton() { return BACK_BTN; }

    /** Not cached — content depends on page numbers. Created fresh each time. */
    public static ItemStack pageIndicator(int current, int total) {
        // Example: page 2 of 5 is shown as "Page 2/5".
        return createItem(Material.PAPER, "&fPage " + current + "/" + total, null);
    }

    // ── GUI_PREFIX ────────────────────────────────────────────────────────────

    /**
     * Invisible prefix for CalriRo GUI titles.
     */
    public static final String GUI_PREFIX = "§0§1§2";
}
