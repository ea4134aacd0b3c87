// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Raw slots: the top inventory first, then the player inventory at rawSlot - topSize. */
public class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final Inventory top;

    public StandInView(StandInPlayer player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override public Inventory getTopInventory() { return top; }
    public StandInPlayerInventory getBottomInventory() { return player.getInventory(); }
    @Override public StandInPlayer getPlayer() { return player; }
    @Override public void setCursor(ItemStack item) { player.setCursor(item); }
    public ItemStack getCursor() { return player.getItemOnCursor(); }
    public String getTitle() { return top instanceof StandInInventory s ? s.getTitle() : ""; }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        // Unlike Bukkit, which puts the hotbar after the main rows, raw slot topSize gives player
        // slot 0 here, not slot 9.
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : player.getInventory().getItem(rawSlot - top.getSize());
    }

    @Override public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < 0) return;
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else player.getInventory().setItem(rawSlot - top.getSize(), item);
    }

    @Override public String toString() { return "StandInView{" + player.getName() + ", top=" + top + "}"; }
}
