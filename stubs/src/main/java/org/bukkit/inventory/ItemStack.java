// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;
import standin.StandInPotionMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /**
     * Sizes here come from the material's name suffix, with BUCKET at 16 and any other name at 64,
     * rather than from Bukkit's per-material Material.getMaxStackSize.
     */
    public int getMaxStackSize() {
        String n = type.name();
        if (type == Material.BUCKET) return 16;
        if (n.endsWith("POTION") || n.endsWith("_SWORD") || n.endsWith("_PICKAXE") || n.endsWith("_BUCKET")
                || n.endsWith("_BOOK")) return 1;
        return 64;
    }

    private static boolean isPotion(Material m) {
        return m == Material.POTION || m == Material.SPLASH_POTION || m == Material.LINGERING_POTION;
    }

    /** A copy of the meta, or null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        if (meta != null) return meta.copy();
        return isPotion(type) ? new StandInPotionMeta() : new StandInItemMeta();
    }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public boolean setItemMeta(ItemMeta m) {
        if (m == null) {
            meta = null;
            return true;
        }
        if (type == Material.AIR) return false;
        StandInItemMeta c = ((StandInItemMeta) m).copy();
        if (isPotion(type) && !(c instanceof StandInPotionMeta)) {
            StandInPotionMeta p = new StandInPotionMeta();
            p.setDisplayName(c.getDisplayName());
            p.setLore(c.getLore());
            c.getEnchants().forEach((e, l) -> p.addEnchant(e, l, true));
            p.setCustomModelData(c.getCustomModelData());
            c = p;
        } else if (!isPotion(type) && c instanceof StandInPotionMeta) {
            StandInItemMeta p = new StandInItemMeta();
            p.setDisplayName(c.getDisplayName());
            p.setLore(c.getLore());
            c.getEnchants().forEach((e, l) -> p.addEnchant(e, l, true));
            p.setCustomModelData(c.getCustomModelData());
            c = p;
        }
        meta = c.isEmpty() ? null : c;
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        if (o == null) return false;
        if (o == this) return true;
        return type == o.type && hasItemMeta() == o.hasItemMeta() && (!hasItemMeta() || meta.equals(o.meta));
    }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.copy();
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }
    @Override public int hashCode() { return Objects.hash(type, amount, hasItemMeta() ? meta : null); }
    @Override public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
