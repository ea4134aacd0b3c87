/*
 * Checks the key argument of the create subcommand, then hands the player to the recipe creator's
 * type selector. The key must be well-formed and not already in the loader's recipe map. Nothing
 * is written to config at this point.
 */
package dev.calriro.commands;

import dev.calriro.gui.RecipeCreatorGUI;
import dev.calriro.recipes.RecipeLoader;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CreateCommand implements SubCommand {

    private final RecipeLoader loader;

    public CreateCommand(RecipeLoader loader) {
        this.loader = loader;
    }

    @Override
    public String name() {
        return "create";
    }

    @Override
    public String permission() {
        return "calriro.create";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }
        if (args.length < 2) {
            player.sendMessage("§cUsage: /ls create <recipe_key>");
            return true;
        }
        // The key is the second argument, after the subcommand itself. Lowercasing happens before
        // the pattern check, so "My_Key" is accepted as "my_key" while "my-key" is rejected.
        String key = args[1].toLowerCase();
        if (!key.matches("[a-z0-9_]+")) {
            player.sendMessage("§cKey must contain only lowercase letters, numbers, and underscores.");
            return true;
        }
        // Duplicates are checked against the loader's current recipe map, so a key must be deleted
        // before it can be reused.
        if (loader.getRecipeDataMap().containsKey(key)) {
            player.sendMessage("§cA recipe with key '§e" + key
                    + "§c' already exists! Use /ls delete first.");
            return true;
        }
        RecipeCreatorGUI.openTypeSelector(player, key);
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 2) {
            // A new key cannot be completed from existing recipes, so only a placeholder hint is
            // offered.
            return List.of("<key>");
        }
        return List.of();
    }
}
