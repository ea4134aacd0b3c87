/*
 * Completes the chat step of recipe creation: when a player has a pending key prompt, their next
 * chat message is cancelled and taken as the new recipe key, or as "cancel". Validation runs on
 * the chat thread; the duplicate check and opening the type selector run in a task on the server
 * thread.
 */
package dev.calriro.gui;

import dev.calriro.CalriRo;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.util.ColorUtil;

import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class CreateChatPromptListener implements Listener {

    /**
     * One or more lowercase letters, digits or underscores; an empty message never matches.
     */
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9_]+");

    private final CalriRo plugin;
    private final RecipeLoader     loader;

    public CreateChatPromptListener(CalriRo plugin, RecipeLoader loader) {
        this.plugin = plugin;
        this.loader = loader;
    }

    /**
     * With ignoreCancelled, a message already cancelled by another listener is not read as a key.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        UUID playerId = e.getPlayer().getUniqueId();
        if (!RecipeCreatorGUI.isAwaitingKey(playerId)) return;
        // Both checks must pass; any pending-key state is handled inside RecipeCreatorGUI.
        if (!RecipeCreatorGUI.consumePendingKey(playerId)) return;

        // Cancelled so the key or "cancel" is not broadcast as normal chat.
        e.setCancelled(true);
        String msg = e.getMessage().trim();

        if (msg.equalsIgnoreCase("cancel")) {
            e.getPlayer().sendMessage(ColorUtil.colorize("&7Recipe creation cancelled."));
            return;
        }

        // Lowercased before matching, so "My_Key" becomes "my_key" and passes, while "my-key"
        // fails on the hyphen.
        String key = msg.toLowerCase();
        if (!VALID_KEY.matcher(key).matches()) {
            e.getPlayer().sendMessage(ColorUtil.colorize(
                    "&cInvalid key. Use only lowercase letters, numbers, and underscores."));
            return;
        }

        // Must switch back to sync before touching inventories and loader
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The task runs on a later tick, so the player may have left in between.
            if (!e.getPlayer().isOnline()) return;

            if (loader.getRecipeDataMap().containsKey(key)) {
                e.getPlayer().sendMessage(ColorUtil.colorize(
                        "&cA recipe with key '&e" + key + "&c' already exists. Use /ls delete first."));
                return;
            }

            RecipeCreatorGUI.openTypeSelector(e.getPlayer(), key);
        });
    }
}
