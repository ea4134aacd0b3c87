/*
 * Looks up the newest published version once per checkAsync call and tells admins about it as they
 * join. checkAsync reads update_checker_url from the plugin config and fetches the body on a
 * Bukkit async task. It stores the trimmed text in latestVersion only when that text is non-blank
 * and differs from the running version. onJoin reads the field on the main thread, so joins before
 * a fetch ends, or after a failed or matching fetch, send nothing.
 */
package dev.calriro.integration;

import dev.calriro.CalriRo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Fetches the newest published version from config's update_checker_url (plain text) off the main
 * thread, logs it when it differs from the running version, and tells admins who join.
 */
public final class UpdateChecker implements Listener {

    private final CalriRo plugin;
    /** Set by the async check when the published version differs; read on join. */
    private volatile String latestVersion;

    public UpdateChecker(CalriRo plugin) {
        this.plugin = plugin;
    }

    public void checkAsync() {
        // A missing key falls back to the empty default, and trim makes an all-whitespace value
        // count as blank too.
        String url = plugin.getConfig().getString("update_checker_url", "").trim();
        if (url.isEmpty()) {
            plugin.getLogger().info("[CalriRo] update_checker_url is blank; update check skipped.");
            return;
        }
        // Read on the calling thread, so the async task compares against a captured string.
        String current = plugin.getDescription().getVersion();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                // Both timeouts are 5000 ms, so a stalled host ends the task with an exception
                // instead of holding the async worker.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                String latest;
                try (InputStream in = con.getInputStream()) {
                    // The whole response body is the version, decoded as UTF-8 and trimmed, so a
                    // trailing newline is not a difference.
                    latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                if (!latest.isEmpty() && !latest.equals(current)) {
                    latestVersion = latest;
                    plugin.getLogger().info("[CalriRo] A new version is available: " + latest
                            + " (running " + current + ").");
                }
            } catch (Exception ex) {
                // Any exception, such as a malformed URL or an error status surfacing from
                // getInputStream, is only logged and leaves latestVersion unchanged.
                plugin.getLogger().warning("[CalriRo] Update check failed: " + ex);
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The volatile field makes a value written by the async task visible here; only holders of
        // calriro.admin are told.
        if (latestVersion != null && e.getPlayer().hasPermission("calriro.admin")) {
            e.getPlayer().sendMessage("§6[CalriRo] §eA new version is available: §a" + latestVersion
                    + " §7(running " + plugin.getDescription().getVersion() + ")");
        }
    }
}
