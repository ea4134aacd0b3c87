/*
 * Prints two sections. The first lists blocked output materials, sorted by enum name. The second
 * shows custom recipe results from the latest load report, with added and failed counts and one
 * line per recipe.
 */
package dev.calriro.commands;

import dev.calriro.recipes.RecipeLoader;
import dev.calriro.recipes.RecipeReport;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.command.CommandSender;

public final class ListCommand implements SubCommand {

    private final RecipeLoader loader;
    /**
     * A supplier rather than a stored report, because reloadAll replaces the report object.
     * Reading it on each execution shows the newest load.
     */
    private final Supplier<RecipeReport> reportSupplier;

    public ListCommand(RecipeLoader loader, Supplier<RecipeReport> reportSupplier) {
        this.loader = loader;
        this.reportSupplier = reportSupplier;
    }

    @Override
    public String name() { return "list"; }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Names are sorted so the listing order stays the same between calls, regardless of the
        // set's iteration order.
        List<String> blocked = loader.getBlockedOutputs().stream()
                .map(Enum::name)
                .sorted()
                .toList();
        sender.sendMessage("§6Blocked outputs (" + blocked.size() + "):");
        if (blocked.isEmpty()) {
            sender.sendMessage(" §7- §o(none)");
        } else {
            for (String name : blocked) sender.sendMessage(" §7- §c" + name);
        }

        RecipeReport report = reportSupplier.get();
        if (report.customs().isEmpty()) {
            sender.sendMessage("§6Custom recipes: §7(none)");
        } else {
            // Summary of added vs. failed custom recipes
            long ok = report.customs().stream().filter(RecipeReport.Single::added).count();
            // Failed is derived as total minus added. For example, 5 custom recipes with 3 added
            // gives 2 failed.
            long bad = report.customs().size() - ok;
            sender.sendMessage("§6Custom recipes (" + report.customs().size()
                    + ", §a" + ok + " added§6, §c" + bad + " failed§6):");
            for (RecipeReport.Single r : report.customs()) {
                // A failed entry shows its error in parentheses only when the error text is
                // non-empty; added entries never show one.
                String line = " §7- §e" + r.key() + "§7 -> §b" + r.result()
                        + " §8[" + r.type() + "] "
                        + (r.added() ? "§aADDED"
                        : "§cFAILED" + (r.error().isEmpty() ? "" : " (§c" + r.error() + "§7)"));
                sender.sendMessage(line);
            }
        }
        return true;
    }
}
