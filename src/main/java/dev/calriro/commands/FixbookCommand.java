/*
 * For each online player, discovers every custom recipe key from the loader that the player has
 * not discovered yet. It then reports how many players were visited and how many discoveries were
 * made.
 */
package dev.calriro.commands;

import dev.calriro.recipes.RecipeLoader;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class FixbookCommand implements SubCommand {

    private final RecipeLoader loader;

    public FixbookCommand(RecipeLoader loader) {
        this.loader = loader;
    }

    @Override
    public String name() { return "fixbook"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        int players = 0;
        int added = 0;
        Set<NamespacedKey> customs = loader.getCustomKeys();
        for (Player p : Bukkit.getOnlinePlayers()) {
            players++;
            for (NamespacedKey k : customs) {
                // The check keeps the count to new discoveries only. With 3 players each missing 2
                // recipes, added ends at 6.
                if (!p.hasDiscoveredRecipe(k)) {
                    p.discoverRecipe(k);
                    added++;
                }
            }
        }
        sender.sendMessage("§aFixed recipe books for " + players
                + " players. §7Added: " + added);
        return true;
    }
}
