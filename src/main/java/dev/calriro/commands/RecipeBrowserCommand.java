/*
 * Player-only subcommand, gated by the same permission as help, that passes the loader to the
 * browser GUI.
 */
package dev.calriro.commands;

import dev.calriro.gui.RecipeBrowserGUI;
import dev.calriro.recipes.RecipeLoader;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Opens the recipe browser GUI for the invoking player. */
public final class RecipeBrowserCommand implements SubCommand {

    private final RecipeLoader loader;

    public RecipeBrowserCommand(RecipeLoader loader) {
        this.loader = loader;
    }

    @Override
    public String name() {
        return "recipes";
    }

    @Override
    public String permission() {
        return "calriro.gui";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Console and other non-player senders get an error message instead. The method returns
        // true either way, marking the command as handled.
        if (sender instanceof Player player) {
            RecipeBrowserGUI.open(player, loader, 1);
            return true;
        }
        sender.sendMessage("§cThis command can only be used by players.");
        return true;
    }
}
