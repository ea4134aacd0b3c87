// Stand-in for PlaceholderAPI (no registry serves it here): only the members CalriRo calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Answers one placeholder's params (the text after "identifier_"), or null when unknown. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers this expansion under its identifier, replacing an earlier one. */
    public boolean register() {
        PlaceholderAPI.register(this);
        return true;
    }
}
