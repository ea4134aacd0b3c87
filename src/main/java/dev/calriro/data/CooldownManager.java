/*
 * Keeps each player's last craft time and craft count per recipe key in memory, answers cooldown
 * and max-craft checks from it, and persists it to playerdata.yml. recordCraft creates and updates
 * entries, load replaces the whole map from disk, and save or saveAsync write a deep copy of it.
 * The copy means the async writer never reads arrays that recordCraft may still be changing. On
 * quit, a player's entries are dropped only when none of them has a positive count.
 */
package dev.calriro.data;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Tracks per-player, per-recipe cooldown and craft-count in memory.
 * Persisted to playerdata.yml in the plugin's data folder.
 *
 * <p>Internal layout: {@code Map<UUID, Map<recipeKey, long[]>>} where
 * {@code long[0]} = lastCraftTimeMs, {@code long[1]} = totalCrafts.
 */
public final class CooldownManager implements Listener {

    // Index into long[] value
    private static final int IDX_LAST  = 0; // ms timestamp of last craft
    /**
     * Both indexes address the two-element arrays built by recordCraft, load and snapshot; any new
     * field needs the array size changed in all three.
     */
    private static final int IDX_COUNT = 1; // total crafts

    private final Plugin    plugin;
    /**
     * Read by load and written by writeSnapshot, on whichever thread calls them.
     */
    private final File      dataFile;

    /** playerUUID → { recipeKey → [lastMs, totalCount] } */
    private final Map<UUID, Map<String, long[]>> data = new HashMap<>(4);

    public CooldownManager(Plugin plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
    }

    // ── queries ───────────────────────────────────────────────────────────────

    /**
     * Returns remaining cooldown seconds (0 = ready).
     */
    public int getRemainingCooldown(UUID playerId, String recipeKey, int cooldownSeconds) {
        // A cooldown of zero or less disables the check entirely; players or recipes with no
        // record are also ready.
        if (cooldownSeconds <= 0) return 0;
        Map<String, long[]> entries = data.get(playerId);
        if (entries == null) return 0;
        long[] e = entries.get(recipeKey);
        if (e == null) return 0;
        // Elapsed time is truncated to whole seconds before subtracting; for a 60 s cooldown
        // crafted 15.4 s ago, 15400 / 1000 = 15 and 60 - 15 = 45 remain, while 70 s ago gives -10,
        // which is clamped to 0.
        long remaining = cooldownSeconds - (System.currentTimeMillis() - e[IDX_LAST]) / 1000L;
        return remaining > 0 ? (int) remaining : 0;
    }

    public boolean hasReachedMax(UUID playerId, String recipeKey, int maxCrafts) {
        // A maximum of zero or less means unlimited, so it is never reached.
        if (maxCrafts <= 0) return false;
        Map<String, long[]> entries = data.get(playerId);
        if (entries == null) return false;
        long[] e = entries.get(recipeKey);
        return e != null && e[IDX_COUNT] >= maxCrafts;
    }

    public int getTotalCrafts(UUID playerId, String recipeKey) {
        Map<String, long[]> entries = data.get(playerId);
        if (entries == null) return 0;
        long[] e = entries.get(recipeKey);
        return e == null ? 0 : (int) e[IDX_COUNT];
    }

    /** Record a successful craft for cooldown/max-craft tracking. */
    public void recordCraft(UUID playerId, String recipeKey) {
        // Both map levels are created lazily, so a first craft starts from [0, 0] and ends as
        // [now, 1].
        long[] e = data.computeIfAbsent(playerId, k -> new HashMap<>(4))
                       .computeIfAbsent(recipeKey, k -> new long[2]);
        e[IDX_LAST] = System.currentTimeMillis();
        e[IDX_COUNT]++;
    }

    // ── quit hook ─────────────────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Map<String, long[]> entries = data.get(e.getPlayer().getUniqueId());
        if (entries == null) return;
        // Evict only if the player has no craft history.
        for (long[] entry : entries.values()) {
            // A single recipe with a positive count keeps all of the player's entries in memory.
            if (entry[IDX_COUNT] > 0) return; // keep data
        }
        data.remove(e.getPlayer().getUniqueId());
    }

    // ── persistence ───────────────────────────────────────────────────────────

    public void load() {
        // Cleared first, so a missing or empty file leaves no entries and players absent from the
        // file are dropped.
        data.clear();
        if (!dataFile.exists()) return;

        YamlConfiguration yaml            = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection playersSection = yaml.getConfigurationSection("players");
        if (playersSection == null) return;

        for (String uuidStr : playersSection.getKeys(false)) {
            UUID uuid;
            // Top-level keys that are not UUIDs are skipped rather than failing the whole load.
            try { uuid = UUID.fromString(uuidStr); } catch (IllegalArgumentException ignored) { continue; }

            ConfigurationSection recipes = playersSection.getConfigurationSection(uuidStr);
            if (recipes == null) continue;

            Map<String, long[]> entries = new HashMap<>(8);
            for (String key : recipes.getKeys(false)) {
                ConfigurationSection rs = recipes.getConfigurationSection(key);
                if (rs == null) continue;
                // Missing lc or tc values default to 0; tc is read as an int and widened into the
                // long array.
                entries.put(key, new long[]{rs.getLong("lc", 0), rs.getInt("tc", 0)});
            }
            data.put(uuid, entries);
        }
        plugin.getLogger().info("[CalriRo] Loaded cooldown data for " + data.size() + " players.");
    }

    /** Synchronous save. */
    public void save() {
        Map<UUID, Map<String, long[]>> snapshot = snapshot();
        // An empty map writes nothing, so any existing file is left as it was.
        if (snapshot == null) return;
        writeSnapshot(snapshot);
    }

    /** Asynchronous save (fire-and-forget). */
    public void saveAsync() {
        Map<UUID, Map<String, long[]>> snapshot = snapshot();
        if (snapshot == null) return;
        // The snapshot is taken on the calling thread before scheduling, so later crafts do not
        // change what this task writes.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> writeSnapshot(snapshot));
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Deep-copy the current data for thread-safe async write. */
    private Map<UUID, Map<String, long[]>> snapshot() {
        // Copies each long[] value-by-value, since sharing the arrays would let recordCraft change
        // them while the async task writes.
        if (data.isEmpty()) return null;
        Map<UUID, Map<String, long[]>> copy = new HashMap<>(data.size());
        for (Map.Entry<UUID, Map<String, long[]>> pe : data.entrySet()) {
            Map<String, long[]> inner = new HashMap<>(pe.getValue().size());
            for (Map.Entry<String, long[]> re : pe.getValue().entrySet()) {
                long[] orig = re.getValue();
                inner.put(re.getKey(), new long[]{orig[IDX_LAST], orig[IDX_COUNT]});
            }
            copy.put(pe.getKey(), inner);
        }
        return copy;
    }

    /**
     * Builds a fresh YAML tree in the players.<uuid>.<recipeKey>.lc / .tc layout that load reads
     * back, so only entries in the snapshot end up in the file.
     */
    private void writeSnapshot(Map<UUID, Map<String, long[]>> snapshot) {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, Map<String, long[]>> pe : snapshot.entrySet()) {
            String base = "players." + pe.getKey();
            for (Map.Entry<String, long[]> re : pe.getValue().entrySet()) {
                long[] e = re.getValue();
                String path = base + "." + re.getKey();
                yaml.set(path + ".lc", e[IDX_LAST]);
                // The count is narrowed to int to match the getInt read in load.
                yaml.set(path + ".tc", (int) e[IDX_COUNT]);
            }
        }
        try {
            yaml.save(dataFile);
        } catch (IOException e) {
            // Write failures are logged and not rethrown, so the in-memory data stays as it is.
            plugin.getLogger().log(Level.WARNING, "[CalriRo] Failed to save playerdata.yml", e);
        }
    }
}
