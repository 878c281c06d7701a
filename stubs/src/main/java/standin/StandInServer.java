// Stand-in for a Paper server (org.bukkit.Server): one world, the players, commands, permissions and the plug-in.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.yaml.snakeyaml.Yaml;

/**
 * The server the console drives. Everything that changes game state runs on the main thread (the
 * console's tick loop); output lines go through {@link #print}.
 */
public final class StandInServer implements Server {

    /** What the server remembers about a player who joined during the run. */
    static final class Known {
        volatile String name;
        final long firstPlayed;
        volatile long lastPlayed;
        /** The player's state when they last left, as a server saves player data; null before. */
        volatile Saved saved;

        Known(String name, long firstPlayed) {
            this.name = name;
            this.firstPlayed = firstPlayed;
            this.lastPlayed = firstPlayed;
        }
    }

    /** Player data a real server saves at quit and loads at the next join. */
    private record Saved(Location location, GameMode gameMode, double health, int food, float saturation,
                         float exp, int level, boolean allowFlight, boolean flying, ItemStack[] inventory,
                         ItemStack[] enderChest, Collection<PotionEffect> effects) {

        static Saved of(Player p) {
            return new Saved(p.getLocation(), p.getGameMode(), p.getHealth(), p.getFoodLevel(), p.getSaturation(),
                    p.getExp(), p.getLevel(), p.getAllowFlight(), p.isFlying(), p.getInventory().getContents(),
                    p.getEnderChest().getContents(), p.getActivePotionEffects());
        }

        void applyTo(Player p) {
            p.teleport(location);
            p.setGameMode(gameMode);
            p.setHealth(health);
            p.setFoodLevel(food);
            p.setSaturation(saturation);
            p.setExp(exp);
            p.setLevel(level);
            p.setAllowFlight(allowFlight);
            p.setFlying(flying);
            p.getInventory().setContents(inventory);
            p.getEnderChest().setContents(enderChest);
            effects.forEach(p::addPotionEffect);
        }
    }

    private final File folder;
    private final int port;
    private final Consumer<String> out;
    private final Thread mainThread;
    private final World world = new World("world");
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager =
            new StandInPluginManager(this, Set.of("Vault", "PlaceholderAPI"));
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleSender();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    /** In join order, as a real server lists its players. */
    private final Map<UUID, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, Known> known = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    /** plugin.yml permission defaults ("true", "op", "not op", "false") and children. */
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Map<String, Boolean>> permissionChildren = new HashMap<>();
    private final Queue<Runnable> mainQueue = new ConcurrentLinkedQueue<>();
    private final Logger logger = newLogger();
    private JavaPlugin plugin;
    private int clientPorts = 49152;

    StandInServer(File folder, int port, boolean economy, Consumer<String> out, Thread mainThread) {
        this.folder = folder;
        this.port = port;
        this.out = out;
        this.mainThread = mainThread;
        if (economy) {
            // As an economy plug-in would, before the plug-in enables.
            servicesManager.register(Economy.class, new StandInEconomy(), null, ServicePriority.Normal);
        }
    }

    /** Offline-mode UUID of a name, as a server without authentication gives it. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- output

    /** Prints one output line; line breaks inside a message become " | ". */
    public void print(String line) {
        String text = line.replace("\r", "").replace("\n", " | ");
        synchronized (out) {
            out.accept(text);
        }
    }

    void host(String text) {
        print("[host] " + text);
    }

    /** Logs a plug-in failure as the server would; the stack trace goes to standard error. */
    void logPluginError(String message, Throwable t) {
        print("[SEVERE] " + message + (t != null ? ": " + t : ""));
        if (t != null) t.printStackTrace();
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ------------------------------------------------------- start and stop

    /** Loads the plug-in named by plugin.yml on the classpath and enables it. */
    void start() throws Exception {
        InputStream yml = getClass().getClassLoader().getResourceAsStream("plugin.yml");
        if (yml == null) {
            host("no plugin.yml on the classpath; running without a plug-in");
            return;
        }
        String text;
        try (yml) {
            text = new String(yml.readAllBytes(), StandardCharsets.UTF_8);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(text));
        readPermissions(new Yaml().load(text));

        File dataFolder = new File(new File(folder, "plugins"), description.getName());
        dataFolder.mkdirs();
        Class<?> mainClass = Class.forName(description.getMain(), true, getClass().getClassLoader());
        plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
        plugin.init(this, description, dataFolder, newLogger());
        registerCommands(description);
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
    }

    /** Disables the plug-in and ends the server's threads and static state. */
    void stop() {
        if (plugin != null) pluginManager.disablePlugin(plugin);
        scheduler.shutdown();
        PlaceholderAPI.getRegisteredIdentifiers().forEach(PlaceholderAPI::unregisterPlaceholderHook);
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    JavaPlugin plugin() {
        return plugin;
    }

    /** Logs print as {@code [INFO] text}, {@code [WARNING] text}, {@code [SEVERE] text}. */
    private Logger newLogger() {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = formatter.formatMessage(record);
                Throwable thrown = record.getThrown();
                print("[" + record.getLevel().getName() + "] " + message + (thrown != null ? ": " + thrown : ""));
                if (thrown != null) thrown.printStackTrace();
            }

            @Override public void flush() { }

            @Override public void close() { }
        });
        return logger;
    }

    @SuppressWarnings("unchecked")
    private void readPermissions(Map<String, Object> yml) {
        if (!(yml.get("permissions") instanceof Map<?, ?> perms)) return;
        perms.forEach((node, value) -> {
            if (!(value instanceof Map<?, ?> def)) return;
            if (def.get("default") != null) {
                permissionDefaults.put(String.valueOf(node), String.valueOf(def.get("default")).toLowerCase());
            }
            if (def.get("children") instanceof Map<?, ?> children) {
                Map<String, Boolean> map = new LinkedHashMap<>();
                children.forEach((child, v) -> map.put(String.valueOf(child), !Boolean.FALSE.equals(v)));
                permissionChildren.put(String.valueOf(node), map);
            }
        });
    }

    private void registerCommands(PluginDescriptionFile description) {
        description.getCommands().forEach((name, def) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (def.get("usage") != null) command.setUsage(String.valueOf(def.get("usage")));
            if (def.get("permission") != null) command.setPermission(String.valueOf(def.get("permission")));
            List<String> aliases = new ArrayList<>();
            if (def.get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(String.valueOf(a)));
            else if (def.get("aliases") != null) aliases.add(String.valueOf(def.get("aliases")));
            // Only the bare name and its aliases are registered; Paper also registers each one
            // under the plug-in's name in lower case followed by a colon, so a prefixed lookup or
            // dispatch finds nothing here.
            commands.put(name.toLowerCase(), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
    }

    // ------------------------------------------------------------- main thread

    /** Runs work on the main thread at the next tick. */
    void runOnMain(Runnable work) {
        mainQueue.add(work);
    }

    /** One tick: queued main-thread work, then the scheduler's due tasks. */
    void tick(long tick) {
        Runnable work;
        while ((work = mainQueue.poll()) != null) {
            try {
                work.run();
            } catch (Throwable t) {
                host("error: " + t);
                t.printStackTrace();
            }
        }
        scheduler.heartbeat(tick);
    }

    void executeAsync(Runnable work) {
        scheduler.execute(work);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // ------------------------------------------------------- players coming and going

    /** Makes the player online: remembered, put in the world, then PlayerJoinEvent. */
    Player join(String name, UUID uuid, java.net.InetAddress address) {
        long now = System.currentTimeMillis();
        Known record = known.get(uuid);
        if (record == null) {
            known.put(uuid, new Known(name, now));
        } else {
            record.name = name;
            record.lastPlayed = now;
        }
        Player player = new Player(this, name, uuid, new InetSocketAddress(address, clientPorts++),
                world.getSpawnLocation());
        if (record != null && record.saved != null) record.saved.applyTo(player);
        online.put(uuid, player);
        world.addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The open inventory closes, PlayerQuitEvent fires, then the player leaves the world. */
    void quit(Player player) {
        if (!player.isOnline()) return;
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        online.remove(player.getUniqueId());
        world.removeEntity(player);
        Known record = known.get(player.getUniqueId());
        if (record != null) {
            record.lastPlayed = System.currentTimeMillis();
            record.saved = Saved.of(player);
        }
    }

    /** Prints the kick and disconnects the player (on the main thread). */
    public void kick(Player player, Component message) {
        if (!isPrimaryThread()) {
            // Off the main thread, this defers the kick to the next tick; Paper's kick throws
            // IllegalStateException when it is called asynchronously.
            runOnMain(() -> kick(player, message));
            return;
        }
        if (!player.isOnline()) return;
        print("[kicked " + player.getName() + "] " + plain(message));
        // No PlayerKickEvent fires first, so listeners cannot cancel or reword the kick as they
        // can on Paper.
        quit(player);
    }

    Known known(UUID uuid) {
        return known.get(uuid);
    }

    /** The server's record of a player, never the online player itself (whose getters read it). */
    public OfflinePlayer record(UUID uuid) {
        return new StandInOfflinePlayer(this, uuid, null);
    }

    private Map.Entry<UUID, Known> knownByName(String name) {
        for (Map.Entry<UUID, Known> entry : known.entrySet()) {
            if (entry.getValue().name.equalsIgnoreCase(name)) return entry;
        }
        return null;
    }

    /** The host runs no gameplay, so no statistic ever grows from 0. */
    public int getStatistic(UUID uuid, Statistic statistic, Material material) {
        return 0;
    }

    // ---------------------------------------------------------------- permissions

    public boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    public void setOp(UUID uuid, boolean op) {
        if (op) ops.add(uuid); else ops.remove(uuid);
    }

    void setPermission(UUID uuid, String node, boolean value) {
        permissions.computeIfAbsent(uuid, u -> new ConcurrentHashMap<>()).put(node, value);
    }

    /**
     * Ops hold every node. Otherwise a node set with {@code perm} (directly, or as a child of a set
     * node) decides, and else its plugin.yml default ("true" or "not op").
     */
    public boolean hasPermission(Player player, String node) {
        // Ops get true even for nodes they have set to false, or whose default is "false" or "not
        // op"; on Paper, an op's set nodes and those defaults still decide.
        if (isOp(player.getUniqueId())) return true;
        Map<String, Boolean> effective = new HashMap<>();
        Map<String, Boolean> set = permissions.getOrDefault(player.getUniqueId(), Map.of());
        set.forEach((n, v) -> addChildren(n, v, effective, 0));
        effective.putAll(set);
        Boolean value = effective.get(node);
        if (value != null) return value;
        String def = permissionDefaults.getOrDefault(node, "op");
        // Only "true" and "not op" grant a non-op the node; Paper also accepts aliases such as
        // "notop" and "!op", which count as op-only here.
        return def.equals("true") || def.equals("not op");
    }

    private void addChildren(String node, boolean value, Map<String, Boolean> into, int depth) {
        Map<String, Boolean> children = permissionChildren.get(node);
        if (children == null || depth > 16) return;
        children.forEach((child, childValue) -> {
            // A child set to false gets the opposite of its parent's value.
            boolean v = childValue == value;
            into.putIfAbsent(child, v);
            addChildren(child, v, into, depth + 1);
        });
    }

    // ---------------------------------------------------------------- Server

    @Override public String getName() { return "StandIn"; }

    @Override public String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }

    @Override public int getPort() { return port; }

    @Override public Logger getLogger() { return logger; }

    /**
     * Fixed at 20; Paper returns the configured max-players.
     */
    @Override public int getMaxPlayers() { return 20; }

    /** The tick loop keeps 20 ticks a second. */
    @Override public double[] getTPS() { return new double[] {20.0, 20.0, 20.0}; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                int d = player.getName().length() - name.length();
                if (d < delta) {
                    found = player;
                    delta = d;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        // Unknown names always get the offline-mode UUID; Paper in online mode looks the name up
        // instead, and can block while doing so.
        return cached != null ? cached : new StandInOfflinePlayer(this, offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        if (player != null) return player;
        Known record = known.get(id);
        return new StandInOfflinePlayer(this, id, record != null ? record.name : null);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        Map.Entry<UUID, Known> entry = knownByName(name);
        return entry == null ? null : new StandInOfflinePlayer(this, entry.getKey(), entry.getValue().name);
    }

    @Override public List<World> getWorlds() { return List.of(world); }

    @Override public StandInPluginManager getPluginManager() { return pluginManager; }

    @Override public StandInScheduler getScheduler() { return scheduler; }

    @Override public ServicesManager getServicesManager() { return servicesManager; }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Runs the command as the sender: the command refuses a sender without its permission and
     * shows its usage when the executor returns false. An unknown command prints a host line.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous command dispatch!");
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            host("unknown command: /" + line.trim());
            return false;
        }
        String[] args = parts.length > 1 ? java.util.Arrays.copyOfRange(parts, 1, parts.length) : new String[0];
        try {
            command.execute(sender, parts[0], args);
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logPluginError("Unhandled exception executing command '" + parts[0] + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), t);
        }
        return true;
    }

    @Override
    public int broadcast(Component message) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count;
    }

    /** @throws IllegalArgumentException unless the size is a multiple of 9 from 9 to 54 */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got "
                    + size + ")");
        }
        return new Inventory(owner, size, title);
    }

    /** The console: every permission, messages printed as {@code [console] text}. */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public Server getServer() { return StandInServer.this; }
        /**
         * Grants even nodes whose default is "false"; Paper's console is an op but is still denied
         * those nodes unless they are set.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
    }
}
