// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

public interface BrewerInventory extends Inventory {
    ItemStack getIngredient();
}
