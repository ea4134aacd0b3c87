// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs the stand-in server with the plug-in from the class path: 20 ticks a second, console commands from stdin. */
public final class Launcher {
    private static final String EOF = new String("<eof>");

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("bstats.relocatecheck", "false");
        File root = new File(args.length > 0 ? args[0] : "run");
        StandInServer server = StandInServer.start(root);
        server.log().forEach(System.out::println);
        server.setEcho(true);
        JavaPlugin plugin = server.loadPlugin();
        server.enablePlugin(plugin);
        server.log("Done! Type a command, or \"stop\".");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String l;
                while ((l = in.readLine()) != null) lines.put(l);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            String l;
            while ((l = lines.poll()) != null) {
                if (l == EOF || l.trim().equalsIgnoreCase("stop") || l.trim().equalsIgnoreCase("/stop")) {
                    server.log("Stopping the server");
                    server.shutdown();
                    System.out.flush();
                    return;
                }
                runLine(server, l.trim());
            }
            server.tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
            else next = System.nanoTime();
        }
    }

    private static void runLine(StandInServer server, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        if (line.isEmpty()) return;
        if (line.startsWith("papi parse ")) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) {
                server.getConsoleSender().sendMessage("Usage: papi parse <player|--null> <text>");
                return;
            }
            Player player = p[2].equals("--null") ? null : server.getPlayerExact(p[2]);
            if (player == null && !p[2].equals("--null")) {
                server.getConsoleSender().sendMessage("Could not find player " + p[2]);
                return;
            }
            server.getConsoleSender().sendMessage(PlaceholderAPI.setPlaceholders(player, p[3]));
            return;
        }
        server.dispatchCommand(server.getConsoleSender(), line);
    }
}
