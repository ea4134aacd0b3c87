// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {
    void setDisplayName(String name);
    void setLore(List<String> lore);
    List<String> getLore();
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    void setCustomModelData(Integer data);
}
