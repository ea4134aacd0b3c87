// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    BlockState getState();
    BlockState getState(boolean useSnapshot);
    World getWorld();
    Material getType();
    Location getLocation();
}
