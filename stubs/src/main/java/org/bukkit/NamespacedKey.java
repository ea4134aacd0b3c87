// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NS = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    /**
     * Unlike Bukkit, no overall length limit is checked; Bukkit rejects a namespace:key longer
     * than 255 characters.
     */
    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NS.matcher(namespace).matches())
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        if (key == null || !KEY.matcher(key).matches())
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    public static NamespacedKey fromString(String s) {
        // A null or empty string gives null here, where Bukkit's fromString throws
        // IllegalArgumentException.
        if (s == null || s.isEmpty()) return null;
        int i = s.indexOf(':');
        if (s.indexOf(':', i + 1) >= 0) return null;
        String ns = i < 0 ? MINECRAFT : (i == 0 ? MINECRAFT : s.substring(0, i));
        String k = i < 0 ? s : s.substring(i + 1);
        try {
            return new NamespacedKey(ns, k);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
