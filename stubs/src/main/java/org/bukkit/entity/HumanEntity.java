// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.entity;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    void closeInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView getOpenInventory();
    PlayerInventory getInventory();
    ItemStack getItemOnCursor();
    boolean discoverRecipe(NamespacedKey key);
    boolean undiscoverRecipe(NamespacedKey key);
    boolean hasDiscoveredRecipe(NamespacedKey key);
}
