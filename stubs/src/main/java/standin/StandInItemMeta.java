// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** Item meta: display name, lore, enchantments, custom model data. Getters here are harness members. */
public class StandInItemMeta implements ItemMeta {
    String displayName;
    List<String> lore;
    final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    Integer customModelData;

    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public void setLore(List<String> l) { lore = l == null ? null : new ArrayList<>(l); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    /**
     * ignoreLevelRestriction is ignored here, so any level is stored; Bukkit stores a level
     * outside the enchantment's start-to-max range only when that flag is true.
     */
    @Override public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(e, level);
        return old == null || old != level;
    }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }

    public String getDisplayName() { return displayName; }
    public boolean hasDisplayName() { return displayName != null; }
    public boolean hasLore() { return lore != null; }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    public int getEnchantLevel(Enchantment e) { return enchants.getOrDefault(e, 0); }
    public Integer getCustomModelData() { return customModelData; }
    public boolean hasCustomModelData() { return customModelData != null; }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && customModelData == null;
    }

    public StandInItemMeta copy() {
        StandInItemMeta m = newInstance();
        m.displayName = displayName;
        m.lore = lore == null ? null : new ArrayList<>(lore);
        m.enchants.putAll(enchants);
        m.customModelData = customModelData;
        return m;
    }

    protected StandInItemMeta newInstance() { return new StandInItemMeta(); }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o instanceof StandInItemMeta m
                && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && Objects.equals(customModelData, m.customModelData);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, customModelData); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        if (displayName != null) b.append("name=").append(displayName).append(' ');
        if (lore != null) b.append("lore=").append(lore).append(' ');
        if (!enchants.isEmpty()) {
            b.append("enchants={");
            enchants.forEach((e, l) -> b.append(e.getKey().getKey()).append('=').append(l).append(' '));
            b.setLength(b.length() - 1);
            b.append("} ");
        }
        if (customModelData != null) b.append("model=").append(customModelData).append(' ');
        if (b.length() > 1) b.setLength(b.length() - 1);
        return b.append('}').toString();
    }
}
