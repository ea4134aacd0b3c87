package dev.calriro.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Sealed marker for all CalriRo-owned inventory holders.
 *
 * <p>Listeners use it to identify CalriRo inventories.
 */
public sealed interface CalriRoHolder extends InventoryHolder
        permits BrowserHolder, DetailHolder, TypeSelectorHolder, EditorHolder {
    /**
     * Sealed, so the holder checks in GUIListener cover every CalriRo holder type.
     */
    Inventory getInventory();
}
