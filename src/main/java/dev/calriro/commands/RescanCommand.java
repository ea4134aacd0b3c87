/*
 * Triggers the unlock listener's rescan of online players and reports the count of newly unlocked
 * recipes it returns.
 */
package dev.calriro.commands;

import dev.calriro.listeners.UnlockListener;

import org.bukkit.command.CommandSender;

public final class RescanCommand implements SubCommand {

    /**
     * The same instance the plugin uses for its own rescan after each reload.
     */
    private final UnlockListener unlockListener;

    public RescanCommand(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public String name() { return "rescan"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        int added = unlockListener.rescanOnline();
        sender.sendMessage("§aRescanned players. Newly unlocked recipes: §e" + added);
        return true;
    }
}
