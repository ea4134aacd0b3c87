/*
 * Runs the plugin's full reload and reports how many milliseconds it took.
 */
package dev.calriro.commands;

import dev.calriro.CalriRo;

import org.bukkit.command.CommandSender;

public final class ReloadCommand implements SubCommand {

    private final CalriRo plugin;

    public ReloadCommand(CalriRo plugin) { this.plugin = plugin; }

    @Override
    public String name() { return "reload"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The timing covers only the reloadAll call, which runs before the message is sent.
        long t = System.currentTimeMillis();
        plugin.reloadAll();
        sender.sendMessage("§aCalriRo reloaded in " + (System.currentTimeMillis() - t) + "ms.");
        sender.sendMessage("§7Use §e/ls list §7to view status.");
        return true;
    }
}
