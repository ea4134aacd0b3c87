/*
 * Removes one custom recipe entry from the custom_recipes list in config by key, saves the file
 * and runs the plugin's full reload so registered recipes follow the file. Tab completion suggests
 * keys of the currently loaded recipes by prefix.
 */
package dev.calriro.commands;

import dev.calriro.CalriRo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public final class DeleteCommand implements SubCommand {

    private final CalriRo plugin;

    public DeleteCommand(CalriRo plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() { return "delete"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /ls delete <recipe_key>");
            return true;
        }
        String key = args[1].toLowerCase();
        FileConfiguration cfg = plugin.getConfig();
        List<Map<?, ?>> recipes = cfg.getMapList("custom_recipes");
        // The map list is copied into an ArrayList so the entry can be removed through the
        // iterator and the whole list written back with set.
        List<Map<?, ?>> mutable = new ArrayList<>(recipes);
        boolean found = false;
        for (Iterator<Map<?, ?>> it = mutable.iterator(); it.hasNext(); ) {
            Map<?, ?> entry = it.next();
            // Stored keys are lowercased before comparing. The loop stops at the first match, so
            // if two entries share a key, one call removes only the first.
            if (key.equals(String.valueOf(entry.get("key")).toLowerCase())) {
                it.remove();
                found = true;
                break;
            }
        }
        if (!found) {
            sender.sendMessage("§cRecipe '§e" + key + "§c' not found in config.");
            return true;
        }
        // Setting and saving must come before reloadAll, because reloadAll calls reloadConfig and
        // would otherwise bring the deleted entry back from disk.
        cfg.set("custom_recipes", mutable);
        plugin.saveConfig();
        plugin.reloadAll();
        sender.sendMessage("§aRecipe '§e" + key + "§a' deleted and config reloaded.");
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 2) {
            String prefix = args[1].toLowerCase();
            // Suggestions come from the last load, not from config. For example, prefix "ap" with
            // keys apple_pie and bread yields [apple_pie].
            return plugin.getLoader().getRecipeDataMap().keySet().stream()
                    .filter(k -> k.startsWith(prefix))
                    .toList();
        }
        return List.of();
    }
}
