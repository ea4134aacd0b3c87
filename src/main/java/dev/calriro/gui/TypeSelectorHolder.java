package dev.calriro.gui;

import org.bukkit.inventory.Inventory;

/**
 * Inventory holder for recipe type selector GUIs.
 * Used to identify type selector inventories.
 */
final class TypeSelectorHolder implements CalriRoHolder {

    /** The recipe key this selector is for. */
    final String recipeKey;

    /** Which category is open. */
    final Category category;

    /** The inventory this holder is attached to. */
    Inventory inventory;

    /** Category identifier for the type selector. */
    enum Category {
        MAIN, CRAFTING, COOKING
    }

    /**
     * The inventory is assigned after creation, because the holder must exist before
     * createInventory. getInventory returns null until then.
     */
    TypeSelectorHolder(String recipeKey, Category category) {
        this.recipeKey = recipeKey;
        this.category = category;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
