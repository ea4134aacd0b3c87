// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import standin.StandInServer;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setSplitLines(false);
        o.setWidth(4096);
        return new Yaml(o);
    }

    @Override public String saveToString() {
        copyDefaultsIn();
        StringBuilder b = new StringBuilder();
        String header = options().header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\n", -1)) b.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            b.append('\n');
        }
        Map<String, Object> values = getValues();
        if (!values.isEmpty()) b.append(yaml().dump(values));
        return b.toString();
    }

    /** Replaces the contents; throws IllegalArgumentException on invalid YAML or a non-map top level. */
    @Override public void loadFromString(String contents) {
        Object o;
        try {
            o = yaml().load(contents);
        } catch (RuntimeException e) {
            // Bukkit throws the checked InvalidConfigurationException here, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        if (o != null && !(o instanceof Map)) throw new IllegalArgumentException("Top level is not a Map.");
        map.clear();
        if (o != null) ((Map<?, ?>) o).forEach((k, v) -> set(String.valueOf(k), v));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try {
            c.load(file);
        } catch (Exception e) {
            // Bukkit always logs this at SEVERE; here it is logged only through a StandInServer
            // and otherwise dropped.
            if (Bukkit.getServer() instanceof StandInServer s) s.log("SEVERE Cannot load " + file + ": " + e.getMessage());
        }
        return c;
    }
}
