// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit;

import org.bukkit.potion.PotionType;

public interface Registry<T extends Keyed> {
    Registry<PotionType> POTION = key -> {
        for (PotionType t : PotionType.values()) if (t.getKey().equals(key)) return t;
        return null;
    };

    T get(NamespacedKey key);
}
