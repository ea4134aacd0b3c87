// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A plain slot array. Empty slots are null; setItem stores a copy, getItem returns the stored stack (live). */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final InventoryType type;
    private final ItemStack[] items;
    final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        this.items = new ItemStack[size];
    }

    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return items.length; }
    @Override public InventoryType getType() { return type; }
    @Override public Location getLocation() { return null; }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public ItemStack[] getContents() { return items.clone(); }

    @Override public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    public String getTitle() { return title; }

    /** Harness: merges into similar stacks, then fills empty slots; returns what did not fit, or null. */
    public ItemStack addItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return null;
        int left = item.getAmount();
        int max = item.getMaxStackSize();
        for (int i = 0; i < items.length && left > 0; i++) {
            if (items[i] != null && items[i].isSimilar(item) && items[i].getAmount() < max) {
                int n = Math.min(left, max - items[i].getAmount());
                items[i].setAmount(items[i].getAmount() + n);
                left -= n;
            }
        }
        for (int i = 0; i < items.length && left > 0; i++) {
            if (items[i] == null) {
                int n = Math.min(left, max);
                ItemStack s = item.clone();
                s.setAmount(n);
                items[i] = s;
                left -= n;
            }
        }
        if (left <= 0) return null;
        ItemStack rest = item.clone();
        rest.setAmount(left);
        return rest;
    }

    /** Harness: total amount of the given material in this inventory. */
    public int count(Material m) {
        int n = 0;
        for (ItemStack s : items) if (s != null && s.getType() == m) n += s.getAmount();
        return n;
    }

    public void clear() { java.util.Arrays.fill(items, null); }

    @Override public String toString() { return getClass().getSimpleName() + "{" + type + ", '" + title + "', " + items.length + " slots}"; }
}
