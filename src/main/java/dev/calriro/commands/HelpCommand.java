/*
 * Sends one colour-translated help text listing the /ls subcommands, with the plugin version in
 * its header.
 */
package dev.calriro.commands;

import dev.calriro.util.ColorUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public final class HelpCommand implements SubCommand {

    /**
     * Used only to read the version from the plugin description each time help is shown.
     */
    private final Plugin plugin;

    public HelpCommand(Plugin plugin) { this.plugin = plugin; }

    @Override
    public String name() { return "help"; }

    /**
     * Uses the recipe browser's permission rather than the admin default from SubCommand, so
     * anyone allowed to browse can also read help.
     */
    @Override
    public String permission() { return "calriro.gui"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The '&' codes are translated by ColorUtil, and the version comes from the plugin
        // description. This text must be kept in step with the subcommands registered in
        // CalriRo.
        String help =
                "&aCalriRo &7(v" + plugin.getDescription().getVersion() + ")\n" +
                "&e/ls &7- open the recipe browser GUI (shortcut for /ls recipes)\n" +
                "&e/ls help &7- show this help\n" +
                "&e/ls recipes &7- open the recipe browser GUI\n" +
                "&e/ls list &7- list blocked outputs and custom recipe status\n" +
                "&e/ls reload &7- reload config & recipes\n" +
                "&e/ls rescan &7- scan online players' inventories and unlock recipes\n" +
                "&e/ls fixbook &7- re-sync recipe book entries for online players\n" +
                "&e/ls create <key> &7- open the in-game recipe creator\n" +
                "&e/ls delete <key> &7- delete a custom recipe from config\n";
        sender.sendMessage(ColorUtil.colorize(help));
        return true;
    }
}
