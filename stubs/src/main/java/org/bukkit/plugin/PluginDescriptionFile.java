// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** plugin.yml: name, version, main, commands (description, usage, permission, aliases), permissions (default). */
public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream in) {
        Object o = new Yaml().load(in);
        // Failures throw IllegalArgumentException in this stub; Bukkit throws
        // InvalidDescriptionException.
        if (!(o instanceof Map<?, ?> m)) throw new IllegalArgumentException("plugin.yml is not a map");
        name = req(m, "name");
        version = req(m, "version");
        main = req(m, "main");
        // A name with spaces passes and keeps them here; Bukkit's loader replaces spaces with
        // underscores.
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new IllegalArgumentException("Invalid plugin name: " + name);
        if (m.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> {
                Map<String, Object> props = new LinkedHashMap<>();
                if (v instanceof Map<?, ?> pm) pm.forEach((pk, pv) -> props.put(String.valueOf(pk), pv));
                Object al = props.get("aliases");
                List<String> aliases = new ArrayList<>();
                if (al instanceof List<?> l) l.forEach(a -> aliases.add(String.valueOf(a)));
                else if (al != null) aliases.add(String.valueOf(al));
                props.put("aliases", aliases);
                commands.put(String.valueOf(k), props);
            });
        }
        if (m.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                Object d = v instanceof Map<?, ?> pm ? pm.get("default") : null;
                permissionDefaults.put(String.valueOf(k), d == null ? "op" : String.valueOf(d).toLowerCase());
            });
        }
    }

    private static String req(Map<?, ?> m, String key) {
        Object v = m.get(key);
        if (v == null) throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        return String.valueOf(v);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    /** Command name to its plugin.yml properties ("aliases" is always a List<String>). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Permission node to its default: "true", "false", "op" or "not op". */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }
}
