package dev.calriro.util;

import org.bukkit.ChatColor;

/**
 * Translates the '&' colour and format codes used in config and messages.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
