// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER, FLAME, HEART, ENCHANT }
