// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;

public interface BrewingStand extends BlockState {
    int getBrewingTime();
    void setBrewingTime(int ticks);
    int getFuelLevel();
    void setFuelLevel(int level);
    BrewerInventory getInventory();
}
