// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and its tests call.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
