package dev.calriro;

import dev.calriro.commands.CommandManager;
import dev.calriro.commands.CreateCommand;
import dev.calriro.commands.DeleteCommand;
import dev.calriro.commands.FixbookCommand;
import dev.calriro.commands.HelpCommand;
import dev.calriro.commands.ListCommand;
import dev.calriro.commands.RecipeBrowserCommand;
import dev.calriro.commands.ReloadCommand;
import dev.calriro.commands.RescanCommand;
import dev.calriro.data.CooldownManager;
import dev.calriro.gui.CreateChatPromptListener;
import dev.calriro.gui.GUIListener;
import dev.calriro.integration.MetricsSetup;
import dev.calriro.integration.PlaceholderExpansion;
import dev.calriro.integration.UpdateChecker;
import dev.calriro.listeners.BlockCraftListener;
import dev.calriro.listeners.BrewingListener;
import dev.calriro.listeners.BrewingManager;
import dev.calriro.listeners.CampfireInteractListener;
import dev.calriro.listeners.CookingBlockListener;
import dev.calriro.listeners.UnlockListener;
import dev.calriro.recipes.RecipeLoader;
import dev.calriro.recipes.RecipeReport;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * CalriRo — plugin entry point.
 *
 * <p>Lifecycle:
 * <ol>
 *   <li>{@link #onEnable()} loads config, recipes, listeners and commands.</li>
 *   <li>{@link #reloadAll()} re-reads config and recipe definitions through
 *       {@link RecipeLoader} and (re-)registers Bukkit recipes.</li>
 *   <li>{@link #onDisable()} persists cooldowns and shuts down brewing.</li>
 * </ol>
 */
public final class CalriRo extends JavaPlugin {

    private RecipeLoader loader;
    private UnlockListener unlockListener;
    private CooldownManager cooldownManager;
    private BrewingManager brewingManager;
    /**
     * Keys of the Bukkit recipes added by the last load. loadAndApply fills it and reloadAll
     * empties it, so each reload removes exactly what the previous one added.
     */
    private final Set<NamespacedKey> registeredKeys = new HashSet<>();
    /**
     * Starts as an empty report rather than null. The suppliers handed to commands, metrics and
     * placeholders read this field on every call, so they always see the latest reload.
     */
    private RecipeReport lastReport = RecipeReport.empty();

    @Override
    public void onEnable() {
        // The default config is written only when none exists, and it must be on disk before
        // reloadAll reads it.
        saveDefaultConfig();

        loader = new RecipeLoader(this);
        cooldownManager = new CooldownManager(this);
        // On this first call unlockListener is still null, so reloadAll skips its rescan. The
        // explicit rescanOnline further down covers the initial scan.
        reloadAll();

        // Register listeners
        Bukkit.getPluginManager()
                .registerEvents(new BlockCraftListener(this, loader, cooldownManager), this);
        Bukkit.getPluginManager().registerEvents(new CookingBlockListener(loader), this);
        Bukkit.getPluginManager().registerEvents(new CampfireInteractListener(loader), this);
        Bukkit.getPluginManager().registerEvents(new BrewingListener(loader), this);

        brewingManager = new BrewingManager(this, loader);
        Bukkit.getPluginManager().registerEvents(brewingManager, this);
        unlockListener = new UnlockListener(this, loader);
        Bukkit.getPluginManager().registerEvents(unlockListener, this);
        Bukkit.getPluginManager().registerEvents(new GUIListener(loader, this), this);
        Bukkit.getPluginManager().registerEvents(new CreateChatPromptListener(this, loader), this);
        Bukkit.getPluginManager().registerEvents(cooldownManager, this);

        // Register commands
        CommandManager cmdMgr = new CommandManager();
        cmdMgr.register(new HelpCommand(this));
        // A lambda rather than the current value, so /ls list reports whatever the most recent
        // reload produced.
        cmdMgr.register(new ListCommand(loader, () -> lastReport));
        cmdMgr.register(new ReloadCommand(this));
        cmdMgr.register(new RescanCommand(unlockListener));
        cmdMgr.register(new FixbookCommand(loader));
        cmdMgr.register(new RecipeBrowserCommand(loader));
        cmdMgr.register(new CreateCommand(loader));
        cmdMgr.register(new DeleteCommand(this));

        // getCommand returns null when "calriro" is not declared in plugin.yml, so enabling
        // fails here instead of with a later, less clear error.
        Objects.requireNonNull(getCommand("calriro")).setExecutor(cmdMgr);
        Objects.requireNonNull(getCommand("calriro")).setTabCompleter(cmdMgr);

        // Initial scan + restore cooldowns
        unlockListener.rescanOnline();
        cooldownManager.load();

        // Autosave every 5 minutes
        Bukkit.getScheduler().runTaskTimer(this, () -> cooldownManager.saveAsync(), 6000L, 6000L);

        // Metrics
        MetricsSetup.init(this, loader, () -> lastReport);

        // Update checker
        if (getConfig().getBoolean("update_checker", true)) {
            // The checker is also registered as a listener.
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.checkAsync();
            Bukkit.getPluginManager().registerEvents(updateChecker, this);
        }

        // PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderExpansion(this, loader, cooldownManager, () -> lastReport).register();
            getLogger().info("[CalriRo] PlaceholderAPI integration enabled.");
        }

        getLogger().info("CalriRo enabled.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable after onEnable failed before these fields were set. The
        // save is synchronous rather than saveAsync because the plugin is shutting down.
        if (cooldownManager != null) cooldownManager.save();
        if (brewingManager != null) brewingManager.shutdown();
        getLogger().info("CalriRo disabled.");
    }

    /**
     * Reload config and recipe definitions and re-register Bukkit recipes
     * (custom recipes) while removing the ones we added previously.
     */
    public void reloadAll() {
        // The config is re-read first so that everything below works from the file currently on
        // disk.
        reloadConfig();

        // Undo previously registered custom recipes.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Recipe-book entries are dropped for online players while the keys are still known,
            // before the recipes themselves are removed.
            for (NamespacedKey key : registeredKeys) p.undiscoverRecipe(key);
        }
        for (NamespacedKey key : registeredKeys) Bukkit.removeRecipe(key);
        registeredKeys.clear();

        // Restore vanilla recipes removed by the previous load, then reload definitions.
        loader.restoreRemovedVanillaRecipes();
        // loadAndApply adds every key it registers to registeredKeys, ready for the next reload to
        // undo.
        lastReport = loader.loadAndApply(registeredKeys);
        getLogger().info(lastReport.consoleSummary());

        // Rescan online players so newly unlockable recipes are discovered immediately.
        if (unlockListener != null) {
            int added = unlockListener.rescanOnline();
            getLogger().info("[CalriRo] Rescanned online players; newly discovered recipes: " + added);
        }
    }

    public RecipeLoader getLoader() { return loader; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public RecipeReport getLastReport() { return lastReport; }
}
