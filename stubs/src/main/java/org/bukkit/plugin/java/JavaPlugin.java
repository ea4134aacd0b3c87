// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private StandInServer server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Harness: called by the stand-in server before onEnable. */
    public final void init(StandInServer server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        commands.clear();
        description.getCommands().forEach((name, props) -> {
            PluginCommand c = new PluginCommand(name, this);
            @SuppressWarnings("unchecked") List<String> aliases = (List<String>) props.get("aliases");
            c.setAliases(aliases);
            c.setDescription(props.get("description") == null ? "" : String.valueOf(props.get("description")));
            c.setUsage(props.get("usage") == null ? "" : String.valueOf(props.get("usage")));
            c.setPermission(props.get("permission") == null ? null : String.valueOf(props.get("permission")));
            commands.put(name.toLowerCase(), c);
        });
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.setLevel(Level.ALL);
        String prefix = "[" + description.getName() + "] ";
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.logRecord(prefix, r); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        logger = l;
    }

    /** Harness: flips the enabled flag and calls onEnable/onDisable (the server catches failures). */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable(); else onDisable();
    }

    /**
     * Returns the harness type rather than Bukkit's Server interface.
     */
    public StandInServer getServer() { return server; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public String getName() { return description.getName(); }
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    /**
     * Looks up this plugin's own plugin.yml commands by name and then by alias; Bukkit asks the
     * server's command map and retries with the plugin-name prefix.
     */
    public PluginCommand getCommand(String name) {
        String n = name.toLowerCase();
        PluginCommand c = commands.get(n);
        if (c != null) return c;
        for (PluginCommand pc : commands.values()) if (pc.getAliases().contains(n)) return pc;
        return null;
    }

    /** Harness: the commands declared in plugin.yml. */
    public Map<String, PluginCommand> getCommands() { return commands; }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(dataFolder.toPath());
            Files.write(configFile.toPath(), in.readAllBytes());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        YamlConfiguration c = YamlConfiguration.loadConfiguration(configFile);
        try (InputStream in = getResource("config.yml")) {
            if (in != null) {
                YamlConfiguration d = new YamlConfiguration();
                d.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                c.setDefaults(d);
            }
        } catch (IOException | IllegalArgumentException e) {
            getLogger().log(Level.WARNING, "Could not read the bundled config.yml", e);
        }
        config = c;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
