/*
 * Inventory holder for a recipe's detail view, holding the key GUIListener passes to
 * handleDetailClick.
 */
package dev.calriro.gui;

import org.bukkit.inventory.Inventory;

final class DetailHolder implements CalriRoHolder {
    final String recipeKey;
    Inventory inventory;

    DetailHolder(String recipeKey) {
        this.recipeKey = recipeKey;
    }

    public Inventory getInventory() { return inventory; }
}
