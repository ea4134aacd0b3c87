// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER, WORKBENCH, CRAFTING, FURNACE, BLAST_FURNACE, SMOKER, BREWING }
