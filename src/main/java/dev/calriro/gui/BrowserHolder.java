package dev.calriro.gui;

import org.bukkit.inventory.Inventory;

/**
 * Custom inventory holder for the recipe browser.
 * Carries the current page number and browser mode.
 */
final class BrowserHolder implements CalriRoHolder {
    enum Mode { RECIPES, BLOCKED, DELETE }

    /**
     * Pages are 1-based; the listener never goes below page 1.
     */
    final int  page;
    final Mode mode;
    /**
     * Assigned after construction; it is null until then.
     */
    Inventory inventory;

    BrowserHolder(int page, Mode mode) {
        this.page = page;
        this.mode = mode;
    }

    public Inventory getInventory() { return inventory; }
}
