// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.configuration.file.FileConfiguration;

/** Dotted-path section over a LinkedHashMap; nested sections are MemorySections, lists stay plain. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() {
        root = this;
        fullPath = "";
    }

    protected MemorySection(MemorySection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    private String qualify(String path) { return fullPath.isEmpty() ? path : fullPath + "." + path; }

    private MemorySection defaults() {
        return root instanceof FileConfiguration fc ? fc.getDefaults() : null;
    }

    private Object getDefault(String path) {
        MemorySection d = defaults();
        return d == null || d == this ? null : d.get(qualify(path), null);
    }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root instanceof FileConfiguration fc && fc.options().copyDefaults() && defaults() != null) {
            Object d = defaults().get(fullPath, null);
            if (d instanceof MemorySection ds && ds != this) keys.addAll(ds.getKeys(deep));
        }
        collect(keys, "", deep);
        return keys;
    }

    private void collect(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection s) s.collect(keys, prefix + e.getKey() + ".", true);
        }
    }

    /** The section's values as plain nested LinkedHashMaps. */
    public Map<String, Object> getValues() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.getValues() : v));
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public Object get(String path) { return get(path, getDefault(path)); }

    @Override public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection sec = this;
        String p = path;
        int i;
        while ((i = p.indexOf('.')) >= 0) {
            Object o = sec.map.get(p.substring(0, i));
            if (!(o instanceof MemorySection s)) return def;
            sec = s;
            p = p.substring(i + 1);
        }
        Object v = sec.map.get(p);
        return v == null ? def : v;
    }

    /**
     * A Map value is turned into a nested section here, while Bukkit's set stores a Map as a plain
     * value and only createSection converts one.
     */
    @Override public void set(String path, Object value) {
        MemorySection sec = this;
        String p = path;
        int i;
        while ((i = p.indexOf('.')) >= 0) {
            String k = p.substring(0, i);
            Object o = sec.map.get(k);
            if (!(o instanceof MemorySection)) {
                if (value == null) return;
                o = new MemorySection(root, sec.qualify(k));
                sec.map.put(k, o);
            }
            sec = (MemorySection) o;
            p = p.substring(i + 1);
        }
        if (value == null) {
            sec.map.remove(p);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection s = new MemorySection(root, sec.qualify(p));
            m.forEach((k, v) -> s.set(String.valueOf(k), v));
            sec.map.put(p, s);
        } else {
            sec.map.put(p, value);
        }
    }

    @Override public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return getConfigurationSection(path);
    }

    /**
     * When only the defaults hold a section at this path, this returns the defaults' own section,
     * so writes to it change the defaults; Bukkit instead creates a new section at the path in
     * this configuration.
     */
    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v == null) v = getDefault(path);
        return v instanceof ConfigurationSection s ? s : null;
    }

    private static String str(Object v, String def) {
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    @Override public String getString(String path) { return str(get(path), null); }
    @Override public String getString(String path, String def) { return str(get(path, def), def); }
    /**
     * Unlike Bukkit, which falls back to the default configuration's number, this passes a fixed
     * 0, so defaults are never read; getLong and getDouble below do the same.
     */
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }
    @Override public long getLong(String path) { return getLong(path, 0L); }
    @Override public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }
    @Override public double getDouble(String path) { return getDouble(path, 0d); }
    @Override public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }
    @Override public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }
    @Override public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }
    @Override public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }
    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> l = getList(path);
        if (l != null) for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }
    @Override public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> l = getList(path);
        if (l != null) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']" + getValues(); }
}
