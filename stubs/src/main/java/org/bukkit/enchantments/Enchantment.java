// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    /**
     * Only four enchantments exist in this stub, so getByName and getByKey give null for every
     * other one Bukkit knows.
     */
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");
    public static final Enchantment EFFICIENCY = new Enchantment("EFFICIENCY");
    public static final Enchantment MENDING = new Enchantment("MENDING");

    private final String name;
    private final NamespacedKey key;

    private Enchantment(String name) {
        this.name = name;
        this.key = NamespacedKey.minecraft(name.toLowerCase());
        BY_NAME.put(name, this);
    }

    public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : BY_NAME.values()) if (e.key.equals(key)) return e;
        return null;
    }

    public String getName() { return name; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
