// Stand-in for the PlaceholderAPI plug-in (no registry serves it here): its presence on the
// server, under the name PlaceholderAPI, is all CalriRo checks.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {
}
