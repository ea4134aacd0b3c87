// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private MemorySection defaults;

    public YamlConfigurationOptions options() { return options; }
    public MemorySection getDefaults() { return defaults; }
    public void setDefaults(MemorySection defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }

    /** With copyDefaults on, default values not set are copied in (Bukkit does this when saving). */
    protected void copyDefaultsIn() {
        // Copied values land in this section's own map, so isSet then reports them; Bukkit merges
        // defaults into the saved output without changing the section.
        if (options.copyDefaults() && defaults != null) copy(defaults.getValues(), "");
    }

    private void copy(Map<String, Object> from, String prefix) {
        from.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m && get(prefix + k, null) instanceof MemorySection) {
                @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) m;
                copy(sub, prefix + k + ".");
            } else if (get(prefix + k, null) == null) {
                set(prefix + k, v);
            }
        });
    }

    public abstract String saveToString();
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
