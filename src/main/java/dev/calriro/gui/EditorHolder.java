/*
 * Identifies the editor view; GUIListener cancels every click in it and forwards each one to
 * RecipeCreatorGUI.
 */
package dev.calriro.gui;

import org.bukkit.inventory.Inventory;

/**
 * Holder for the recipe editor inventory.
 */
final class EditorHolder implements CalriRoHolder {
    final String recipeKey;
    Inventory inventory;

    EditorHolder(String recipeKey) {
        this.recipeKey = recipeKey;
    }

    public Inventory getInventory() { return inventory; }
}
