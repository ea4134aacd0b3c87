// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private volatile Location location;
    private volatile boolean op;
    volatile boolean online = true;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final Set<NamespacedKey> discovered = new LinkedHashSet<>();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory();
    private final StandInCraftingInventory crafting;
    private final StandInView defaultView;
    private StandInView view;
    private ItemStack cursor;

    StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
        this.crafting = new StandInCraftingInventory(InventoryType.CRAFTING, this::getLocation);
        this.defaultView = new StandInView(this, crafting);
        this.view = defaultView;
        crafting.viewers.add(this);
    }

    // ---- Bukkit API ----
    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isOnline() { return online; }

    @Override public void sendMessage(String message) {
        synchronized (messages) {
            messages.addAll(List.of(String.valueOf(message).split("\n", -1)));
        }
    }

    @Override public synchronized boolean hasPermission(String node) {
        Boolean explicit = permissions.get(node);
        return explicit != null ? explicit : server.permissionDefault(node, op);
    }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
        synchronized (sounds) {
            sounds.add(sound.name());
        }
    }

    @Override public void updateInventory() {}
    @Override public StandInPlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    @Override public StandInView getOpenInventory() { return view; }

    @Override public synchronized boolean discoverRecipe(NamespacedKey key) {
        return server.getRecipe(key) != null && discovered.add(key);
    }
    @Override public synchronized boolean undiscoverRecipe(NamespacedKey key) { return discovered.remove(key); }
    @Override public synchronized boolean hasDiscoveredRecipe(NamespacedKey key) { return discovered.contains(key); }

    /** Fires InventoryCloseEvent for an open non-default view first; then opens top = inventory, bottom = player inventory. */
    @Override public StandInView openInventory(Inventory inventory) {
        closeCurrent();
        StandInView v = new StandInView(this, inventory);
        view = v;
        if (inventory instanceof StandInInventory si) si.viewers.add(this);
        return v;
    }

    /** Fires InventoryCloseEvent for an open non-default view, returns the cursor (and a workbench's matrix) to the inventory. */
    @Override public void closeInventory() {
        closeCurrent();
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    private void closeCurrent() {
        if (view == defaultView) return;
        StandInView old = view;
        view = defaultView;
        if (old.getTopInventory() instanceof StandInInventory si) si.viewers.remove(this);
        server.callEvent(new InventoryCloseEvent(old));
        if (old.getTopInventory() instanceof StandInCraftingInventory ci && ci.getType() == InventoryType.WORKBENCH) {
            for (int i = 1; i < ci.getSize(); i++) {
                if (ci.getItem(i) != null) inventory.addItem(ci.getItem(i));
                ci.setItem(i, null);
            }
            ci.setRecipe(null);
        }
    }

    // ---- harness ----
    public synchronized void setOp(boolean op) { this.op = op; }
    public boolean isOp() { return op; }
    /** An explicit value wins over the permission's default. */
    public synchronized void setPermission(String node, boolean value) { permissions.put(node, value); }
    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }
    public void setLocation(Location location) { this.location = location.clone(); }
    /** The player's own 2x2 crafting inventory (top of the default view). */
    public StandInCraftingInventory getCraftingInventory() { return crafting; }

    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
    public String lastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }
    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
    public List<String> sounds() {
        synchronized (sounds) {
            return new ArrayList<>(sounds);
        }
    }
    public synchronized Set<NamespacedKey> discovered() { return new LinkedHashSet<>(discovered); }

    /** "/cmd ..." fires PlayerCommandPreprocessEvent then runs the command; other text fires
     *  AsyncPlayerChatEvent on another thread (awaited) and, if not cancelled, sends "<name> text" to everyone. */
    public void chat(String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(this, text);
            server.callEvent(e);
            if (e.isCancelled()) return;
            server.log(name + " issued server command: " + e.getMessage());
            server.dispatchCommand(this, e.getMessage().substring(1));
            return;
        }
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(this, text);
        Thread t = new Thread(() -> server.callEvent(e), "Async Chat Thread - " + name);
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        if (e.isCancelled()) return;
        String line = "<" + name + "> " + e.getMessage();
        server.log(line);
        for (StandInPlayer p : server.getOnlinePlayers()) p.sendMessage(line);
    }

    /** Fires an InventoryClickEvent on the open view (a click on a crafting result with a recipe goes to craft()).
     *  Not cancelled + LEFT: cursor and slot are swapped (similar stacks merge); a changed crafting matrix is re-prepared. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        StandInView v = view;
        boolean craftingTop = v.getTopInventory() instanceof StandInCraftingInventory;
        if (craftingTop && rawSlot == 0) {
            StandInCraftingInventory ci = (StandInCraftingInventory) v.getTopInventory();
            if (ci.getRecipe() != null && ci.getResult() != null) return craft(click);
        }
        InventoryClickEvent e = new InventoryClickEvent(v, rawSlot, click);
        server.callEvent(e);
        if (!e.isCancelled() && click == ClickType.LEFT && rawSlot >= 0 && !(craftingTop && rawSlot == 0)) {
            ItemStack slot = v.getItem(rawSlot);
            ItemStack cur = cursor;
            if (slot != null && cur != null && slot.isSimilar(cur)) {
                int n = Math.min(cur.getAmount(), slot.getMaxStackSize() - slot.getAmount());
                slot.setAmount(slot.getAmount() + n);
                v.setItem(rawSlot, slot);
                ItemStack rest = cur.clone();
                rest.setAmount(cur.getAmount() - n);
                setCursor(rest);
            } else {
                v.setItem(rawSlot, cur);
                setCursor(slot);
            }
            if (craftingTop && rawSlot < v.getTopInventory().getSize()) {
                StandInCraftingInventory ci = (StandInCraftingInventory) v.getTopInventory();
                ci.updateRecipe();
                server.callEvent(new PrepareItemCraftEvent(ci, v));
            }
        }
        return e;
    }

    /** Fires CraftItemEvent for the open crafting view's recipe at raw slot 0. Not cancelled: the result goes to
     *  the cursor (LEFT/RIGHT) or the inventory (other clicks), one of each matrix item is used, and the grid is re-prepared. */
    public CraftItemEvent craft(ClickType click) {
        if (!(view.getTopInventory() instanceof StandInCraftingInventory ci)) throw new IllegalStateException("No crafting view is open");
        CraftItemEvent e = new CraftItemEvent(ci.getRecipe(), view, 0, click);
        server.callEvent(e);
        ItemStack res = ci.getResult();
        if (e.isCancelled() || res == null || ci.getRecipe() == null) return e;
        res = res.clone();
        boolean taken;
        if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            if (cursor == null) {
                setCursor(res);
                taken = true;
            } else if (cursor.isSimilar(res) && cursor.getAmount() + res.getAmount() <= cursor.getMaxStackSize()) {
                cursor.setAmount(cursor.getAmount() + res.getAmount());
                taken = true;
            } else {
                taken = false;
            }
        } else {
            taken = inventory.addItem(res) == null;
        }
        if (taken) {
            boolean fromGrid = !ci.matrixEmpty();
            for (int i = 1; i < ci.getSize(); i++) {
                ItemStack s = ci.getItem(i);
                if (s == null) continue;
                s.setAmount(s.getAmount() - 1);
                ci.setItem(i, s);
            }
            if (fromGrid) ci.updateRecipe();
            server.callEvent(new PrepareItemCraftEvent(ci, view));
        }
        return e;
    }

    /** Matches the open crafting grid against the server's recipes (an empty grid keeps a recipe set with
     *  StandInCraftingInventory.setRecipe) and fires PrepareItemCraftEvent. */
    public PrepareItemCraftEvent prepareCraft() {
        if (!(view.getTopInventory() instanceof StandInCraftingInventory ci)) throw new IllegalStateException("No crafting view is open");
        if (!ci.matrixEmpty()) ci.updateRecipe();
        PrepareItemCraftEvent e = new PrepareItemCraftEvent(ci, view);
        server.callEvent(e);
        return e;
    }

    /** Fires InventoryDragEvent; if not cancelled the items are placed in those raw slots. */
    public InventoryDragEvent drag(Map<Integer, ItemStack> newItems) {
        InventoryDragEvent e = new InventoryDragEvent(view, newItems);
        server.callEvent(e);
        if (!e.isCancelled()) {
            int used = 0;
            for (Map.Entry<Integer, ItemStack> en : newItems.entrySet()) {
                view.setItem(en.getKey(), en.getValue());
                if (cursor != null && cursor.isSimilar(en.getValue())) used += en.getValue().getAmount();
            }
            if (cursor != null && used > 0) {
                ItemStack rest = cursor.clone();
                rest.setAmount(cursor.getAmount() - used);
                setCursor(rest);
            }
        }
        return e;
    }

    /** Fires EntityPickupItemEvent for a dropped stack at the player; if not cancelled it goes into the inventory. */
    public EntityPickupItemEvent pickup(ItemStack stack) {
        EntityPickupItemEvent e = new EntityPickupItemEvent(this, new StandInItem(getLocation(), stack.clone()));
        server.callEvent(e);
        if (!e.isCancelled()) inventory.addItem(stack);
        return e;
    }

    /** Fires PlayerInteractEvent with the item in hand (may be null). Not cancelled, RIGHT_CLICK_BLOCK on a
     *  CAMPFIRE or SOUL_CAMPFIRE with an item that has a campfire recipe: one item is used from the stack
     *  given and the recipe's result is returned to the player's inventory (cooking is instant here). */
    public PlayerInteractEvent interact(Action action, Block block, ItemStack itemInHand) {
        PlayerInteractEvent e = new PlayerInteractEvent(this, action, itemInHand, block);
        server.callEvent(e);
        if (!e.isCancelled() && action == Action.RIGHT_CLICK_BLOCK && block != null && itemInHand != null
                && (block.getType() == Material.CAMPFIRE || block.getType() == Material.SOUL_CAMPFIRE)) {
            for (org.bukkit.inventory.Recipe r : server.recipes()) {
                if (r instanceof org.bukkit.inventory.CampfireRecipe cr && cr.getInput().getType() == itemInHand.getType()) {
                    itemInHand.setAmount(itemInHand.getAmount() - 1);
                    inventory.addItem(cr.getResult());
                    break;
                }
            }
        }
        return e;
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
