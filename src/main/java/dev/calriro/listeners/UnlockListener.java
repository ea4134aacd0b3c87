package dev.calriro.listeners;

import dev.calriro.recipes.RecipeLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Discovers recipes for players in response to their inventory
 * changing.
 *
 * <p>The unlock triggers come from {@link RecipeLoader#getUnlockTriggers()};
 * this listener fans them out per player, wired to events that fire when
 * the player inventory can have changed.
 *
 * <ul>
 *   <li><b>Pickup / craft / click:</b> instant unlock of the involved
 *       item's recipes.</li>
 *   <li><b>Pickup / craft / click / close / give command:</b> schedules
 *       one delayed full re-scan of the player's inventory.</li>
 *   <li><b>Join:</b> schedules a full re-scan for the joining player.</li>
 * </ul>
 */
public final class UnlockListener implements Listener {

    private final Plugin plugin;
    private final RecipeLoader loader;
    /**
     * Holds player IDs that already have a rescan queued. An ID is added before scheduling and
     * removed when the task runs, so any number of events within the delay share a single rescan.
     */
    private final Set<UUID> pendingRescan = new HashSet<>();

    public UnlockListener(Plugin plugin, RecipeLoader loader) {
        this.plugin = plugin;
        this.loader = loader;
    }

    /**
     * Discover every recipe unlocked by {@code mat} for a single player.
     * Used by event handlers below.
     *
     * @return how many recipes were newly discovered
     */
    private int instantUnlock(Player p, Material mat) {
        // Returns 0 for a null player, a null material or air, without consulting the triggers.
        if (p == null || mat == null || mat == Material.AIR) return 0;
        Map<Material, List<NamespacedKey>> triggers = loader.getUnlockTriggers();
        List<NamespacedKey> keys = triggers.get(mat);
        if (keys == null) return 0;
        int added = 0;
        for (NamespacedKey key : keys) {
            if (!p.hasDiscoveredRecipe(key)) {
                p.discoverRecipe(key);
                added++;
            }
        }
        return added;
    }

    /** Full re-scan of every online player. */
    public int rescanOnline() {
        int total = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            total += rescanPlayer(p);
        }
        return total;
    }

    /** Full re-scan of a single player's inventory. */
    public int rescanPlayer(Player p) {
        Map<Material, List<NamespacedKey>> triggers = loader.getUnlockTriggers();
        // With no triggers configured, the scan is skipped and 0 is returned.
        if (triggers.isEmpty()) return 0;
        // This is a presence table indexed by Material ordinal and sized for every material. Each
        // trigger can then be checked without searching the inventory again.
        boolean[] has = new boolean[Material.values().length];
        for (ItemStack it : p.getInventory().getContents()) {
            if (it != null) has[it.getType().ordinal()] = true;
        }
        // The cursor stack is counted as well, because an item held on the cursor is not among the
        // inventory contents.
        ItemStack cursor = p.getItemOnCursor();
        if (cursor.getType() != Material.AIR) {
            has[cursor.getType().ordinal()] = true;
        }

        int added = 0;
        for (Map.Entry<Material, List<NamespacedKey>> en : triggers.entrySet()) {
            if (!has[en.getKey().ordinal()]) continue;
            for (NamespacedKey key : en.getValue()) {
                if (!p.hasDiscoveredRecipe(key)) {
                    p.discoverRecipe(key);
                    added++;
                }
            }
        }
        return added;
    }

    /**
     * Schedule (one-shot) a full re-scan for {@code p} two ticks later.
     * Dedup keeps us to one pending task per player.
     */
    private void scheduleRescan(Player p) {
        if (p == null || !p.isOnline()) return;
        UUID id = p.getUniqueId();
        if (!pendingRescan.add(id)) return;
        // The two-tick delay lets the pickup, craft, click or give command finish changing the
        // inventory before it is scanned.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pendingRescan.remove(id);
            // The player is looked up again by UUID because they may have left during the delay.
            Player online = Bukkit.getPlayer(id);
            if (online != null && online.isOnline()) {
                rescanPlayer(online);
            }
        }, 2L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        scheduleRescan(e.getPlayer());
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        instantUnlock(p, e.getItem().getItemStack().getType());
        scheduleRescan(p);
    }

    @EventHandler
    public void onCraft(CraftItemEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        ItemStack result = e.getRecipe() != null ? e.getRecipe().getResult() : null;
        if (result != null) instantUnlock(p, result.getType());
        scheduleRescan(p);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        ItemStack current = e.getCurrentItem();
        // Both the clicked slot item and the cursor item are unlocked, since either one can end up
        // in the inventory.
        if (current != null) instantUnlock(p, current.getType());
        ItemStack cursor = e.getCursor();
        if (cursor != null) instantUnlock(p, cursor.getType());
        scheduleRescan(p);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        scheduleRescan(p);
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        if (!isGiveCommand(e.getMessage())) return;
        // The preprocess event fires before the command runs. The delayed rescan therefore sees
        // its result, but it targets the sender rather than the command's target.
        scheduleRescan(e.getPlayer());
    }

    @EventHandler
    public void onConsoleCommand(ServerCommandEvent e) {
        // Only console senders are handled. Other server command senders are ignored.
        if (!(e.getSender() instanceof ConsoleCommandSender)) return;
        String cmd = e.getCommand();
        if (cmd == null) return;
        // Console commands arrive without a leading slash, so one is prepended for isGiveCommand.
        if (!isGiveCommand("/" + cmd)) return;
        // /give <player> <item> <amount> appears as "give Name minecraft:item 1"
        String[] parts = cmd.split("\\s+");
        if (parts.length < 2) return;
        // Only an exact online player name resolves. Any other target returns without a rescan.
        Player target = Bukkit.getPlayerExact(parts[1]);
        if (target == null) return;
        scheduleRescan(target);
    }

    /** Matches {@code /give ...}, {@code /minecraft:give ...}, in any case. */
    private static boolean isGiveCommand(String msg) {
        // A leading slash and at least one space are required, so a bare "/give" with no arguments
        // does not match.
        if (msg == null || !msg.startsWith("/")) return false;
        int spaceIdx = msg.indexOf(' ');
        if (spaceIdx < 0) return false;
        // For example, "/Minecraft:Give Alex stone" yields the head "minecraft:give".
        String head = msg.substring(1, spaceIdx).toLowerCase();
        // Match "give" or "<anything>:give" (e.g. minecraft:give, paper:give).
        return head.equals("give") || head.endsWith(":give");
    }
}
