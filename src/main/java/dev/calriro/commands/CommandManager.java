package dev.calriro.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Executor and tab completer of /calriro (/ls): routes args[0] to the registered subcommand.
 */
public final class CommandManager implements CommandExecutor, TabCompleter {

    /** Subcommands by name, in registration order. */
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public void register(SubCommand sub) {
        subCommands.put(sub.name().toLowerCase(Locale.ROOT), sub);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /ls opens the recipe browser, as /ls recipes does.
        SubCommand sub = subCommands.get(args.length == 0 ? "recipes" : args[0].toLowerCase(Locale.ROOT));
        if (sub == null) {
            sender.sendMessage("§cUnknown subcommand. Use §e/ls help§c.");
            return true;
        }
        if (!sender.hasPermission(sub.permission())) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }
        // The whole args array is passed on: args[0] is the subcommand's own name.
        return sub.execute(sender, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();
            for (SubCommand sub : subCommands.values()) {
                if (sub.name().startsWith(prefix) && sender.hasPermission(sub.permission())) {
                    names.add(sub.name());
                }
            }
            return names;
        }
        SubCommand sub = args.length > 1 ? subCommands.get(args[0].toLowerCase(Locale.ROOT)) : null;
        if (sub != null && sender.hasPermission(sub.permission())) return sub.tabComplete(sender, args);
        return Collections.emptyList();
    }
}
