package dev.calriro.commands;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Contract for subcommands. Implementations receive plugin dependencies
 * through the constructor.
 */
public interface SubCommand {
    /** Subcommand name, lowercase, without leading slash. */
    String name();

    /** Permission required to execute (default admin). */
    default String permission() { return "calriro.admin"; }

    /** Execute. Returns true if handled. */
    boolean execute(CommandSender sender, String[] args);

    /** Optional tab completions for arguments after the subcommand. */
    default List<String> tabComplete(CommandSender sender, String[] args) {
        // By default there are no completions; subcommands override this when they take arguments.
        return Collections.emptyList();
    }
}
