// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

public enum Sound { BLOCK_BREWING_STAND_BREW, ENTITY_PLAYER_LEVELUP, BLOCK_ANVIL_USE, ENTITY_EXPERIENCE_ORB_PICKUP }
