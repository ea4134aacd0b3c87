// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** The server: plug-ins, events, scheduler, recipes, players, worlds, commands and the log. */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    public static final String NO_PERMISSION = "\u00a7cI'm sorry, but you do not have permission to perform this command. "
            + "Please contact the server administrators if you believe that this is in error.";
    /**
     * Only these three vanilla commands exist, so any other vanilla name, such as tp, gets the
     * unknown-command reply.
     */
    private static final List<String> BUILTINS = List.of("give", "op", "deop");

    private final File root;
    private final List<String> log = new ArrayList<>();
    private volatile boolean echo;
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private volatile long tick;
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandIn async");
        t.setDaemon(true);
        return t;
    });
    private final Object asyncLock = new Object();
    private int asyncPending;

    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled, Plugin plugin, int order) {}

    private final class Task implements BukkitTask {
        final int id = seq.incrementAndGet();
        final Plugin plugin;
        final Runnable body;
        long due;
        final long period;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, long due, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    protected StandInServer(File root) { this.root = root; }

    /** Creates root (with plugins/bStats/config.yml, enabled: false), the worlds "world" and "world_nether",
     *  a few minecraft: recipes, sets Bukkit's server, and adds and enables the PlaceholderAPI stand-in. */
    public static StandInServer start(File root) {
        StandInServer s = new StandInServer(root);
        try {
            File bstats = new File(root, "plugins/bStats/config.yml");
            Files.createDirectories(bstats.getParentFile().toPath());
            if (!bstats.exists()) {
                Files.writeString(bstats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID()
                        + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n", StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot prepare " + root, e);
        }
        s.createWorld("world");
        s.createWorld("world_nether");
        s.addVanillaRecipes();
        Bukkit.setServer(s);
        s.log("Starting stand-in server " + s.getVersion());
        JavaPlugin papi = new PlaceholderAPIPlugin();
        papi.init(s, new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderAPIPlugin.class.getName()),
                new File(root, "plugins/PlaceholderAPI"));
        s.addPlugin(papi);
        s.enablePlugin(papi);
        return s;
    }

    /**
     * Only these ten recipes are registered, while a real server loads the full vanilla recipe
     * set, so a lookup by any other minecraft: key gives null here.
     */
    private void addVanillaRecipes() {
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("diamond_block"), new ItemStack(Material.DIAMOND_BLOCK))
                .shape("###", "###", "###").setIngredient('#', Material.DIAMOND));
        addRecipe(new ShapelessRecipe(NamespacedKey.minecraft("diamond"), new ItemStack(Material.DIAMOND, 9))
                .addIngredient(Material.DIAMOND_BLOCK));
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("torch"), new ItemStack(Material.TORCH, 4))
                .shape("C", "S").setIngredient('C', Material.COAL).setIngredient('S', Material.STICK));
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("stone_bricks"), new ItemStack(Material.STONE_BRICKS, 4))
                .shape("##", "##").setIngredient('#', Material.STONE));
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("golden_apple"), new ItemStack(Material.GOLDEN_APPLE))
                .shape("###", "#A#", "###").setIngredient('#', Material.GOLD_INGOT).setIngredient('A', Material.APPLE));
        addRecipe(new ShapedRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4))
                .shape("#", "#").setIngredient('#', Material.OAK_PLANKS));
        addRecipe(new FurnaceRecipe(NamespacedKey.minecraft("iron_ingot_from_smelting_raw_iron"), new ItemStack(Material.IRON_INGOT),
                Material.RAW_IRON, 0.7f, 200));
        addRecipe(new FurnaceRecipe(NamespacedKey.minecraft("baked_potato"), new ItemStack(Material.BAKED_POTATO),
                Material.POTATO, 0.35f, 200));
        addRecipe(new CampfireRecipe(NamespacedKey.minecraft("cooked_beef_from_campfire_cooking"), new ItemStack(Material.COOKED_BEEF),
                Material.BEEF, 0.35f, 600));
        addRecipe(new StonecuttingRecipe(NamespacedKey.minecraft("stone_bricks_from_stone_stonecutting"),
                new ItemStack(Material.STONE_BRICKS), Material.STONE));
    }

    // ---------------------------------------------------------------- log
    /** Adds a line (split on '\n') to the server log. */
    public void log(String line) {
        for (String l : String.valueOf(line).split("\n", -1)) {
            synchronized (log) {
                log.add(l);
            }
            if (echo) System.out.println(l);
        }
    }

    /** Plug-in logger records: "[Name] msg" for INFO, "LEVEL [Name] msg" otherwise, then any stack trace. */
    public void logRecord(String prefix, LogRecord r) {
        String msg = new SimpleFormatter().formatMessage(r);
        log((r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + " ") + prefix + msg);
        if (r.getThrown() != null) log(stackTrace(r.getThrown()));
    }

    private static String stackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString().stripTrailing();
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void setEcho(boolean echo) { this.echo = echo; }
    public File getRoot() { return root; }
    public StandInConsole getConsoleSender() { return console; }

    // ---------------------------------------------------------------- Server
    @Override public List<StandInPlayer> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    /**
     * This is fixed to false, which matches the offline-mode UUIDs that join derives, whereas a
     * real server reads the setting from its configuration.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public String getVersion() { return "StandIn-1.21 (MC: 1.21)"; }
    @Override public String getName() { return "StandIn"; }

    @Override public StandInPlayer getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    @Override public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, got " + size);
        return new StandInInventory(holder, size, title, InventoryType.CHEST);
    }

    // ---------------------------------------------------------------- recipes
    @Override public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof Keyed k)) return false;
        synchronized (recipes) {
            return recipes.putIfAbsent(k.getKey(), recipe) == null;
        }
    }

    @Override public boolean removeRecipe(NamespacedKey key) {
        synchronized (recipes) {
            return recipes.remove(key) != null;
        }
    }

    @Override public Recipe getRecipe(NamespacedKey key) {
        synchronized (recipes) {
            return recipes.get(key);
        }
    }

    @Override public Iterator<Recipe> recipeIterator() { return recipes().iterator(); }

    /** Harness: a snapshot of the registered recipes, in registration order. */
    public List<Recipe> recipes() {
        synchronized (recipes) {
            return new ArrayList<>(recipes.values());
        }
    }

    /** The first shaped or shapeless recipe matching a crafting grid (row by row, width 2 or 3), or null. */
    public Recipe matchCraftingRecipe(ItemStack[] matrix, int width) {
        for (Recipe r : recipes()) {
            if (r instanceof ShapedRecipe sr && matchesShaped(sr, matrix, width)) return r;
            if (r instanceof ShapelessRecipe sl && matchesShapeless(sl, matrix)) return r;
        }
        return null;
    }

    private static boolean matchesShapeless(ShapelessRecipe r, ItemStack[] matrix) {
        List<Material> need = new ArrayList<>();
        for (ItemStack i : r.getIngredientList()) need.add(i.getType());
        int have = 0;
        for (ItemStack s : matrix) {
            if (s == null) continue;
            have++;
            if (!need.remove(s.getType())) return false;
        }
        return have > 0 && need.isEmpty();
    }

    private static boolean matchesShaped(ShapedRecipe r, ItemStack[] matrix, int width) {
        Map<Character, ItemStack> ing = r.getIngredientMap();
        String[] shape = r.getShape();
        // trim rows and columns that hold no ingredient
        int top = shape.length, bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < shape.length; y++) {
            for (int x = 0; x < shape[y].length(); x++) {
                if (ing.get(shape[y].charAt(x)) != null) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        if (bottom < 0) return false;
        int h = bottom - top + 1, w = right - left + 1;
        if (h > width || w > width) return false;
        for (int mirror = 0; mirror < 2; mirror++) {
            for (int oy = 0; oy + h <= width; oy++) {
                for (int ox = 0; ox + w <= width; ox++) {
                    boolean ok = true;
                    for (int gy = 0; gy < width && ok; gy++) {
                        for (int gx = 0; gx < width && ok; gx++) {
                            ItemStack cell = matrix[gy * width + gx];
                            int sy = gy - oy, sx = gx - ox;
                            ItemStack want = null;
                            if (sy >= 0 && sy < h && sx >= 0 && sx < w) {
                                int col = mirror == 0 ? left + sx : right - sx;
                                want = ing.get(shape[top + sy].charAt(col));
                            }
                            ok = want == null ? cell == null : cell != null && cell.getType() == want.getType();
                        }
                    }
                    if (ok) return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- plug-ins
    public JavaPlugin loadPlugin() { return loadPlugin(StandInServer.class.getClassLoader()); }

    /** Reads plugin.yml from the class loader, instantiates main and sets it up (data folder root/plugins/<name>). */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            log("Loading " + d.getFullName());
            JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
            p.init(this, d, new File(root, "plugins/" + d.getName()));
            addPlugin(p);
            return p;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in: " + e, e);
        }
    }

    /** Makes a plug-in known to getPlugin(name) (and its permission defaults) without loading plugin.yml. */
    public void addPlugin(Plugin p) {
        synchronized (plugins) {
            plugins.add(p);
        }
        if (p.getDescription() != null) permissionDefaults.putAll(p.getDescription().getPermissionDefaults());
    }

    public List<Plugin> getPlugins() {
        synchronized (plugins) {
            return new ArrayList<>(plugins);
        }
    }

    @Override public Plugin getPlugin(String name) {
        for (Plugin p : getPlugins()) if (p.getName().equals(name)) return p;
        return null;
    }

    /** Calls onEnable; a failure is logged and the plug-in disabled again, as Bukkit does. */
    public void enablePlugin(Plugin p) {
        if (p.isEnabled()) return;
        log("[" + p.getName() + "] Enabling " + fullName(p));
        try {
            // No PluginEnableEvent is fired here, unlike Bukkit's plug-in loader, so listeners
            // waiting for other plug-ins to enable never hear of this one.
            if (p instanceof JavaPlugin jp) jp.setEnabled(true); else p.onEnable();
        } catch (Throwable t) {
            log("SEVERE Error occurred while enabling " + fullName(p) + " (Is it up to date?)");
            log(stackTrace(t));
            disablePlugin(p);
        }
    }

    /** Calls onDisable, cancels the plug-in's tasks and unregisters its listeners. */
    public void disablePlugin(Plugin p) {
        if (p instanceof JavaPlugin jp && jp.isEnabled()) {
            log("[" + p.getName() + "] Disabling " + fullName(p));
            try {
                jp.setEnabled(false);
            } catch (Throwable t) {
                log("SEVERE Error occurred while disabling " + fullName(p));
                log(stackTrace(t));
            }
        }
        // Only tasks and listeners are dropped, and no PluginDisableEvent is fired; Bukkit also
        // fires that event and unregisters the plug-in's services and messaging channels on
        // disable.
        synchronized (tasks) {
            for (Task t : tasks) if (t.plugin == p) t.cancel();
        }
        handlers.removeIf(h -> h.plugin == p);
    }

    /** Disables every plug-in in reverse order and stops the async executor. */
    public void shutdown() {
        List<Plugin> ps = getPlugins();
        Collections.reverse(ps);
        for (Plugin p : ps) disablePlugin(p);
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String fullName(Plugin p) {
        return p.getDescription() == null ? p.getName() : p.getDescription().getFullName();
    }

    /** A permission's default from plugin.yml ("true", "false", "op", "not op"); undeclared nodes are op-only. */
    public boolean permissionDefault(String node, boolean op) {
        String d = permissionDefaults.get(node);
        if (d == null) return op;
        return switch (d.replace("_", " ").replace("!", "not ")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "not operator", "non op" -> !op;
            default -> op;
        };
    }

    // ---------------------------------------------------------------- events
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses registration from a plug-in that is not enabled and needs each handled
        // event class to have a handler list; this accepts any listener at any time and any Event
        // subtype.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                log("SEVERE " + fullName(plugin) + " attempted to register an invalid EventHandler method signature \"" + m + "\"");
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled(), plugin, seq.incrementAndGet()));
        }
    }

    /** Handlers whose parameter type accepts the event, by priority then registration order. */
    @Override public void callEvent(Event event) {
        List<Handler> hs = new ArrayList<>();
        // Handlers are matched with isInstance, so a handler for a supertype gets every subclass
        // event; Bukkit routes through handler lists and also throws when a synchronous event is
        // fired off the main thread, a check this does not make.
        for (Handler h : handlers) if (h.type.isInstance(event)) hs.add(h);
        hs.sort(Comparator.comparing((Handler h) -> h.priority).thenComparingInt(h -> h.order));
        for (Handler h : hs) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                log("SEVERE Could not pass event " + event.getEventName() + " to " + fullName(h.plugin));
                log(stackTrace(e.getCause()));
            } catch (IllegalAccessException e) {
                log("SEVERE Could not pass event " + event.getEventName() + " to " + fullName(h.plugin) + ": " + e);
            }
        }
    }

    // ---------------------------------------------------------------- scheduler
    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        // This throws IllegalStateException where Bukkit's scheduler throws
        // IllegalPluginAccessException, so code that catches only the latter will not see this
        // one.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, tick + Math.max(1, delay), period);
        synchronized (tasks) {
            tasks.add(t);
        }
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, task, tick, 0);
        synchronized (asyncLock) {
            asyncPending++;
        }
        async.execute(() -> {
            try {
                if (!t.cancelled) task.run();
            } catch (Throwable e) {
                log("WARNING Plugin " + fullName(plugin) + " generated an exception while executing task " + t.id);
                log(stackTrace(e));
            } finally {
                synchronized (asyncLock) {
                    asyncPending--;
                    asyncLock.notifyAll();
                }
            }
        });
        return t;
    }

    /** Waits (up to 30 s) until every submitted async task has finished. */
    public void awaitAsync() {
        long end = System.currentTimeMillis() + 30_000;
        synchronized (asyncLock) {
            while (asyncPending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new IllegalStateException("Async tasks still running after 30 s");
                try {
                    asyncLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public long currentTick() { return tick; }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Advances one tick and runs the due synchronous tasks in order (a delay of d runs on the d-th following tick). */
    public void tick() {
        // Time moves only when tick() or tick(n) is called, never twenty times a second as on a
        // real server, so a task with delay 3 runs on the third call made after it was scheduled.
        tick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.due <= tick) due.add(t);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due = tick + t.period; else t.cancelled = true;
            try {
                t.body.run();
            } catch (Throwable e) {
                log("WARNING Task #" + t.id + " for " + fullName(t.plugin) + " generated an exception");
                log(stackTrace(e));
            }
        }
        synchronized (tasks) {
            tasks.removeIf(t -> t.cancelled);
        }
    }

    /** Harness: the number of pending synchronous tasks. */
    public int pendingTasks() {
        synchronized (tasks) {
            int n = 0;
            for (Task t : tasks) if (!t.cancelled) n++;
            return n;
        }
    }

    // ---------------------------------------------------------------- worlds and players
    public StandInWorld getWorld(String name) {
        synchronized (worlds) {
            return worlds.get(name);
        }
    }

    public StandInWorld createWorld(String name) {
        synchronized (worlds) {
            return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n));
        }
    }

    /** An online player in "world" (UUID as offline mode derives it); fires PlayerJoinEvent. */
    public StandInPlayer join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The player always starts at this fixed point in "world", and only PlayerJoinEvent fires;
        // a real server fires its login events first and places the player at the world spawn or a
        // saved position.
        StandInPlayer p = new StandInPlayer(this, name, id, new Location(getWorld("world"), 0.5, 64, 0.5));
        synchronized (players) {
            players.put(id, p);
        }
        log(name + " joined the game");
        callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Fires PlayerQuitEvent, closes the open inventory, then removes the player. */
    public void quit(StandInPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        p.online = false;
        synchronized (players) {
            players.remove(p.getUniqueId());
        }
        log(p.getName() + " left the game");
    }

    // ---------------------------------------------------------------- commands
    private PluginCommand findCommand(String label) {
        String ns = null, name = label.toLowerCase(Locale.ROOT);
        int i = name.indexOf(':');
        if (i >= 0) {
            ns = name.substring(0, i);
            name = name.substring(i + 1);
        }
        for (Plugin p : getPlugins()) {
            if (!(p instanceof JavaPlugin jp) || ns != null && !ns.equals(p.getName().toLowerCase(Locale.ROOT))) continue;
            PluginCommand c = jp.getCommand(name);
            if (c != null) return c;
        }
        return null;
    }

    private static boolean isBuiltin(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        if (l.startsWith("minecraft:")) l = l.substring(10);
        return BUILTINS.contains(l);
    }

    /** Runs a command line (no leading slash). A console sender first fires ServerCommandEvent. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String cmdLine = line.startsWith("/") ? line.substring(1) : line;
        // Bukkit's dispatchCommand fires no ServerCommandEvent, because a real server fires it
        // only for lines typed at the console; here a listener also sees, and can cancel, console
        // commands sent through this method.
        if (sender instanceof ConsoleCommandSender) {
            ServerCommandEvent e = new ServerCommandEvent(sender, cmdLine);
            callEvent(e);
            if (e.isCancelled()) return false;
        }
        String[] parts = cmdLine.trim().split(" ");
        if (parts[0].isEmpty()) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand c = findCommand(label);
        if (c != null) return execute(c, sender, label, args);
        if (isBuiltin(label)) return builtin(sender, label.substring(label.indexOf(':') + 1), args);
        sender.sendMessage(UNKNOWN_COMMAND);
        return false;
    }

    private boolean execute(PluginCommand c, CommandSender sender, String label, String[] args) {
        if (!c.getPlugin().isEnabled()) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            log("SEVERE Cannot execute command '" + label + "' in plugin " + fullName(c.getPlugin()) + " - plugin is disabled.");
            return false;
        }
        if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) {
            // This always sends the default text; Bukkit sends the command's own permission
            // message from plugin.yml when one is set, and nothing when that message is empty.
            sender.sendMessage(NO_PERMISSION);
            return true;
        }
        boolean ok;
        try {
            ok = c.getExecutor() != null && c.getExecutor().onCommand(sender, c, label, args);
        } catch (Throwable t) {
            log("SEVERE Unhandled exception executing command '" + label + "' in plugin " + fullName(c.getPlugin()));
            log(stackTrace(t));
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return false;
        }
        // Bukkit splits the usage on line breaks and sends one message per line, while this sends
        // it as a single message.
        if (!ok && !c.getUsage().isEmpty()) sender.sendMessage(c.getUsage().replace("<command>", label));
        return ok;
    }

    private boolean builtin(CommandSender sender, String name, String[] args) {
        if (sender instanceof StandInPlayer p && !p.isOp()) {
            sender.sendMessage(NO_PERMISSION);
            return true;
        }
        if (name.equals("op") || name.equals("deop")) {
            StandInPlayer t = args.length < 1 ? null : getPlayerExact(args[0]);
            if (t == null) {
                sender.sendMessage("No player was found");
                return false;
            }
            t.setOp(name.equals("op"));
            sender.sendMessage(name.equals("op") ? "Made " + t.getName() + " a server operator" : "Made " + t.getName() + " no longer a server operator");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage("Usage: /give <player> <item> [amount]");
            return false;
        }
        StandInPlayer t = getPlayerExact(args[0]);
        if (t == null) {
            sender.sendMessage("No player was found");
            return false;
        }
        Material m = Material.matchMaterial(args[1]);
        if (m == null || m == Material.AIR) {
            sender.sendMessage("Unknown item '" + args[1] + "'");
            return false;
        }
        int amount;
        try {
            amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        } catch (NumberFormatException e) {
            sender.sendMessage("Invalid integer '" + args[2] + "'");
            return false;
        }
        if (amount < 1) {
            sender.sendMessage("Integer must not be less than 1, found " + amount);
            return false;
        }
        t.getInventory().addItem(new ItemStack(m, amount));
        sender.sendMessage("Gave " + amount + " [" + m.name() + "] to " + t.getName());
        return true;
    }

    /** Completions for a partial command line (no leading slash): command names, or the command's tab completer
     *  (player names when it has none or it returns null). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String l = line.startsWith("/") ? line.substring(1) : line;
        int sp = l.indexOf(' ');
        if (sp < 0) {
            String prefix = l.toLowerCase(Locale.ROOT);
            Set<String> names = new TreeSet<>(BUILTINS);
            for (Plugin p : getPlugins()) {
                if (p instanceof JavaPlugin jp) {
                    for (PluginCommand c : jp.getCommands().values()) {
                        if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) continue;
                        names.add(c.getName());
                        names.addAll(c.getAliases());
                    }
                }
            }
            names.removeIf(n -> !n.startsWith(prefix));
            return new ArrayList<>(names);
        }
        String label = l.substring(0, sp).toLowerCase(Locale.ROOT);
        String[] args = l.substring(sp + 1).split(" ", -1);
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        PluginCommand c = findCommand(label);
        if (c != null) {
            if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) return new ArrayList<>();
            TabCompleter tc = c.getTabCompleter();
            List<String> r = null;
            if (tc != null) {
                try {
                    r = tc.onTabComplete(sender, c, label, args);
                } catch (Throwable t) {
                    log("SEVERE Unhandled exception during tab completion for command '/" + l + "' in plugin " + fullName(c.getPlugin()));
                    log(stackTrace(t));
                    return new ArrayList<>();
                }
            }
            return r != null ? r : playerNames(last);
        }
        if (isBuiltin(label)) {
            if (args.length == 1) return playerNames(last);
            if (args.length == 2 && label.endsWith("give")) {
                List<String> out = new ArrayList<>();
                for (Material m : Material.values()) {
                    String n = m.name().toLowerCase(Locale.ROOT);
                    if (n.startsWith(last)) out.add(n);
                }
                return out;
            }
        }
        return new ArrayList<>();
    }

    private List<String> playerNames(String prefix) {
        List<String> out = new ArrayList<>();
        for (Player p : getOnlinePlayers()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(p.getName());
        return out;
    }

    /** Harness: a Command object is what executors receive; exposed for tests that call executors directly. */
    public Command getCommand(String label) { return findCommand(label); }
}
