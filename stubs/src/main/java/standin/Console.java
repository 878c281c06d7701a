// Stand-in for a Paper server's console: the host's start, reading one line at a time on the main thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

/**
 * The console of the stand-in server. Arguments: the server folder (default {@code run}),
 * {@code --port N}, {@code --no-economy}. Lines are processed on the main thread, one per tick;
 * a line that waits (a login or chat with its async event, {@code wait}) holds back the next one.
 *
 * <p>In-process use: {@code new Console(out, args)}, then {@link #run(BufferedReader)} on a thread of
 * its own (a null reader takes lines only from {@link #send}); it returns after {@code stop} or the
 * end of input, with the plug-in disabled and the server's static state cleared.
 */
public final class Console {

    private static final Pattern PLAYER_LINE = Pattern.compile("^([A-Za-z0-9_]{1,16}): ?(.*)$");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    /** Marks the end of input in the line queue. */
    private static final String END = new String("end of input");

    private final Consumer<String> out;
    private final File folder;
    private final int port;
    private final boolean economy;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicLong linesDone = new AtomicLong();
    private volatile StandInServer server;
    private long tick;

    public static void main(String[] args) {
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out::println);
        System.exit(0);
    }

    /** Runs a server reading lines from {@code in} and printing to {@code out}; returns once it stopped. */
    public static void run(String[] args, BufferedReader in, Consumer<String> out) {
        new Console(out, args).run(in);
    }

    public Console(Consumer<String> out, String... args) {
        this.out = out;
        String dir = "run";
        int p = 25565;
        boolean eco = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> p = Integer.parseInt(args[++i]);
                case "--no-economy" -> eco = false;
                default -> dir = args[i];
            }
        }
        this.folder = new File(dir);
        this.port = p;
        this.economy = eco;
    }

    /** Queues one console line. */
    public void send(String line) {
        lines.add(line);
    }

    /** Waits until the plug-in has been enabled (or failed to). */
    public boolean awaitStarted(long timeout, TimeUnit unit) throws InterruptedException {
        return started.await(timeout, unit);
    }

    /** How many lines have been fully processed, a {@code wait} counting once its ticks have run. */
    public long linesDone() {
        return linesDone.get();
    }

    /** The loaded plug-in, or null. */
    public JavaPlugin plugin() {
        StandInServer s = server;
        return s == null ? null : s.plugin();
    }

    public void run(BufferedReader in) {
        if (in != null) {
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    while ((line = in.readLine()) != null) lines.add(line);
                } catch (IOException ignored) {
                    // The end of input either way.
                }
                lines.add(END);
            }, "Console reader");
            reader.setDaemon(true);
            reader.start();
        }
        folder.mkdirs();
        server = new StandInServer(folder, port, economy, out, Thread.currentThread());
        Bukkit.setServer(server);
        try {
            server.start();
        } catch (Throwable t) {
            server.host("could not load the plug-in: " + t);
            t.printStackTrace();
        }
        started.countDown();
        try {
            loop();
        } finally {
            server.stop();
            linesDone.incrementAndGet();
        }
    }

    /** 20 ticks a second: queued work and due tasks, then at most one line when nothing is pending. */
    private void loop() {
        BooleanSupplier pending = null;
        long next = System.nanoTime();
        while (true) {
            tick++;
            server.tick(tick);
            if (pending != null && pending.getAsBoolean()) {
                pending = null;
                linesDone.incrementAndGet();
            }
            if (pending == null) {
                // A real server runs every queued console command in the same tick; here at most
                // one line is taken per tick, and none while an earlier line still waits on its
                // condition.
                String line = lines.poll();
                if (line != null) {
                    if (line == END || line.trim().equals("stop")) return;
                    try {
                        pending = handle(line.trim());
                    } catch (Throwable t) {
                        server.host("error in '" + line.trim() + "': " + t);
                        t.printStackTrace();
                    }
                    if (pending == null) linesDone.incrementAndGet();
                }
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            } else if (sleep < -1_000_000_000L) {
                // Far behind (e.g. a long pause): do not try to catch up.
                next = System.nanoTime();
            }
        }
    }

    /** @return a condition that ends the line's waiting, or null when the line is done */
    private BooleanSupplier handle(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) return null;
        Matcher playerLine = PLAYER_LINE.matcher(line);
        if (playerLine.matches()) {
            Player player = online(playerLine.group(1));
            if (player == null) return null;
            String text = playerLine.group(2);
            if (text.startsWith("/")) {
                server.dispatchCommand(player, text.substring(1));
                return null;
            }
            return chat(player, text);
        }
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> { return join(a); }
            case "quit" -> {
                Player player = online(arg(a, 1));
                if (player != null) server.quit(player);
            }
            case "perm" -> {
                if (a.length < 4) throw new IllegalArgumentException("usage: perm <name> <node> <true|false>");
                server.setPermission(server.getOfflinePlayer(a[1]).getUniqueId(), a[2], Boolean.parseBoolean(a[3]));
            }
            case "click" -> click(a);
            case "close" -> {
                Player player = online(arg(a, 1));
                if (player != null) player.closeInventory();
            }
            case "view" -> view(a);
            case "inv" -> inv(a);
            case "status" -> status(a);
            case "give" -> give(a);
            case "hold" -> {
                Player player = online(arg(a, 1));
                int slot = Integer.parseInt(arg(a, 2));
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot must be 0-8");
                if (player != null) player.getInventory().setHeldItemSlot(slot);
            }
            case "use" -> use(a);
            case "drop" -> drop(a);
            case "move" -> move(a);
            case "tp" -> {
                Player player = online(arg(a, 1));
                if (player != null) player.teleport(location(player, a, 2));
            }
            case "setblock" -> {
                Block block = world().getBlockAt(intArg(a, 1), intArg(a, 2), intArg(a, 3));
                block.setType(material(arg(a, 4)));
                blockUpdated(block);
            }
            case "seen" -> {
                Player player = online(arg(a, 1));
                if (player == null) return null;
                int x = intArg(a, 2), y = intArg(a, 3), z = intArg(a, 4);
                server.print("[seen " + player.getName() + "] " + x + " " + y + " " + z + ": "
                        + player.getShownBlock(x, y, z).name());
            }
            case "sees" -> {
                Player player = online(arg(a, 1));
                Player other = player == null ? null : online(arg(a, 2));
                if (other != null) {
                    server.print("[sees " + player.getName() + "] " + other.getName() + ": " + player.canSee(other));
                }
            }
            case "break" -> breakBlock(a);
            case "spawn" -> spawn(a);
            case "papi" -> {
                String name = arg(a, 1);
                String text = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
                server.print("[papi " + name + "] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(name), text));
            }
            case "wait" -> {
                long until = tick + Long.parseLong(arg(a, 1));
                return () -> tick >= until;
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
        return null;
    }

    // -------------------------------------------------------------- players

    /** Pre-login off the main thread, then (unless refused) the join on the main thread. */
    private BooleanSupplier join(String[] a) throws Exception {
        String name = arg(a, 1);
        if (!NAME.matcher(name).matches()) throw new IllegalArgumentException("invalid player name: " + name);
        // A second login under a name already online is refused here and the first player stays,
        // whereas the game kicks the player already online and lets the new login through.
        if (server.getPlayerExact(name) != null) {
            server.host(name + " is already online");
            return null;
        }
        List<String> options = Arrays.asList(a).subList(2, a.length);
        int ipAt = options.indexOf("ip");
        String ip = ipAt >= 0 && ipAt + 1 < options.size() ? options.get(ipAt + 1) : "127.0.0.1";
        if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("invalid address: " + ip);
        InetAddress address = InetAddress.getByName(ip);
        java.util.UUID uuid = StandInServer.offlineUuid(name);
        server.setOp(uuid, options.contains("op"));

        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, address, uuid);
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.executeAsync(() -> {
            try {
                server.getPluginManager().callEvent(event);
            } catch (Throwable t) {
                server.host("error in pre-login of " + name + ": " + t);
            }
            server.runOnMain(() -> {
                try {
                    if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                        server.print("[kicked " + name + "] " + StandInServer.plain(event.kickMessage()));
                    } else {
                        server.join(name, uuid, address);
                    }
                } finally {
                    done.complete(null);
                }
            });
        });
        return done::isDone;
    }

    /** AsyncChatEvent off the main thread; unless cancelled everyone sees {@code <name> text}. */
    private BooleanSupplier chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(true, player, Component.text(text));
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.executeAsync(() -> {
            try {
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // The event's viewers and renderer are not used here: every online player and
                    // the console get the same {@code <name> message} line built from the account
                    // name, while Paper renders the message for each viewer in the event's viewer
                    // set.
                    Component shown = Component.text("<" + player.getName() + "> ").append(event.message());
                    server.getOnlinePlayers().forEach(p -> p.sendMessage(shown));
                    server.getConsoleSender().sendMessage(shown);
                }
            } catch (Throwable t) {
                server.host("error in chat of " + player.getName() + ": " + t);
            } finally {
                done.complete(null);
            }
        });
        return done::isDone;
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) server.host(name + " is not online");
        return player;
    }

    // ----------------------------------------------------------- inventories

    /** A click on a raw slot of the open view; unless cancelled the item is picked up, put down or moved. */
    private void click(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        if (!player.hasInventoryOpen()) {
            server.host(player.getName() + " has no inventory open");
            return;
        }
        InventoryView view = player.getOpenInventory();
        int raw = intArg(a, 2);
        if (raw < 0 || raw >= view.getTopInventory().getSize() + 36) {
            throw new IllegalArgumentException("slot " + raw + " is outside the open view");
        }
        String mode = a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "left";
        ClickType click = switch (mode) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, raw, click, -1);
        server.getPluginManager().callEvent(event);
        // A handler may have closed or replaced the view; then nothing moves.
        if (event.isCancelled() || player.getOpenInventory() != view) return;
        Inventory clicked = event.getClickedInventory();
        int slot = event.getSlot();
        ItemStack current = clicked.getItem(slot);
        if (click.isShiftClick()) {
            if (current == null) return;
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            ItemStack rest = other.addItem(current.clone()).get(0);
            clicked.setItem(slot, rest);
        } else {
            // Left and right clicks both swap the whole cursor stack with the whole slot here; in
            // the game a right click takes half a stack or puts down a single item, and a left
            // click with like items merges them into one stack.
            ItemStack cursor = player.getItemOnCursor();
            clicked.setItem(slot, cursor);
            player.setItemOnCursor(current == null ? null : current.clone());
        }
    }

    private void view(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        String prefix = "[view " + player.getName() + "] ";
        if (!player.hasInventoryOpen()) {
            server.print(prefix + "no inventory open");
            return;
        }
        InventoryView view = player.getOpenInventory();
        server.print(prefix + StandInServer.plain(view.title()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) server.print(prefix + slot + ": " + describe(item));
        }
    }

    private void inv(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        String prefix = "[inv " + player.getName() + "] ";
        PlayerInventory inventory = player.getInventory();
        server.print(prefix + "held slot " + inventory.getHeldItemSlot()
                + (player.getItemOnCursor() != null ? ", cursor: " + describe(player.getItemOnCursor()) : ""));
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) server.print(prefix + slot + ": " + describe(item));
        }
        String[] armour = {"boots", "leggings", "chestplate", "helmet"};
        ItemStack[] worn = inventory.getArmorContents();
        for (int i = 0; i < worn.length; i++) {
            if (worn[i] != null) server.print(prefix + armour[i] + ": " + describe(worn[i]));
        }
        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand != null && !offHand.getType().isAir()) server.print(prefix + "off hand: " + describe(offHand));
        Inventory ender = player.getEnderChest();
        for (int slot = 0; slot < ender.getSize(); slot++) {
            ItemStack item = ender.getItem(slot);
            if (item != null) server.print(prefix + "ender " + slot + ": " + describe(item));
        }
    }

    private void status(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        String prefix = "[status " + player.getName() + "] ";
        Location loc = player.getLocation();
        server.print(prefix + "location: " + loc.getWorld().getName() + " " + loc.getX() + " " + loc.getY() + " " + loc.getZ());
        server.print(prefix + "game mode: " + player.getGameMode());
        server.print(prefix + "health: " + player.getHealth() + ", food: " + player.getFoodLevel());
        server.print(prefix + "flight: allowed " + player.getAllowFlight() + ", flying " + player.isFlying());
        StringBuilder effects = new StringBuilder();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (!effects.isEmpty()) effects.append(", ");
            effects.append(effect.getType().getName()).append(" level ").append(effect.getAmplifier() + 1)
                    .append(effect.getDuration() < 0 ? " infinite" : " for " + effect.getDuration() + " ticks");
        }
        server.print(prefix + "effects: " + (effects.isEmpty() ? "none" : effects));
        server.print(prefix + "op: " + player.isOp());
    }

    /** {@code MATERIAL xN [*] name | lore | ...}; the star marks a glowing item. */
    static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (!item.hasItemMeta()) return sb.toString();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasEnchantmentGlintOverride() && Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) {
            sb.append(" *");
        }
        if (meta.hasDisplayName()) sb.append(' ').append(StandInServer.plain(meta.displayName()));
        if (meta.hasLore()) meta.lore().forEach(line -> sb.append(" | ").append(StandInServer.plain(line)));
        return sb.toString().stripTrailing();
    }

    private void give(String[] a) {
        Player player = online(arg(a, 1));
        Material material = material(arg(a, 2));
        int amount = a.length > 3 ? Integer.parseInt(a[3]) : 1;
        if (player == null) return;
        // Items that do not fit are reported and then lost, while the game's give command drops
        // what is left at the player's feet.
        player.getInventory().addItem(new ItemStack(material, amount)).values()
                .forEach(rest -> server.host(player.getName() + "'s inventory is full; " + rest.getAmount() + " not given"));
    }

    // -------------------------------------------------------------- actions

    /**
     * A right click with the held item: on air, on a player (the entity click, then the item use
     * the client sends after it) or on a block, where a block item is placed on top.
     */
    private void use(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        ItemStack held = heldItem(player);
        String target = a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "air";
        switch (target) {
            case "air" -> interact(player, Action.RIGHT_CLICK_AIR, held, null);
            case "player" -> {
                Player other = online(arg(a, 3));
                if (other == null) return;
                server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, other, EquipmentSlot.HAND));
                interact(player, Action.RIGHT_CLICK_AIR, held, null);
            }
            case "block" -> {
                Block block = world().getBlockAt(intArg(a, 3), intArg(a, 4), intArg(a, 5));
                PlayerInteractEvent event = interact(player, Action.RIGHT_CLICK_BLOCK, held, block);
                if (!event.isCancelled() && held != null && held.getType().isBlock()) place(player, held, block);
            }
            default -> throw new IllegalArgumentException("use <name> [player <other> | block <x> <y> <z>]");
        }
    }

    private PlayerInteractEvent interact(Player player, Action action, ItemStack held, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, held, block,
                block == null ? null : BlockFace.UP, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void place(Player player, ItemStack held, Block against) {
        Block placed = against.getRelative(BlockFace.UP);
        if (!placed.getType().isAir()) return;
        // The event is called while the target is still air and the block is set only once it
        // passes, whereas the real server places the block first, calls the event and undoes the
        // placement if it is cancelled.
        BlockPlaceEvent event = new BlockPlaceEvent(placed, held, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        placed.setType(held.getType());
        blockUpdated(placed);
        if (player.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
            player.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
        }
    }

    /** Drops the whole held stack; a cancelled drop goes back into the hand. */
    private void drop(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        ItemStack held = heldItem(player);
        if (held == null) {
            server.host(player.getName() + " holds nothing");
            return;
        }
        player.getInventory().setItemInMainHand(null);
        Item item = world().dropItem(player.getLocation(), held);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            player.getInventory().setItemInMainHand(held);
        }
    }

    private void move(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), location(player, a, 2));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) player.teleport(event.getTo());
    }

    private void breakBlock(String[] a) {
        Player player = online(arg(a, 1));
        if (player == null) return;
        Block block = world().getBlockAt(intArg(a, 2), intArg(a, 3), intArg(a, 4));
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The block only turns to air: no items drop and no experience is given, whatever the
        // event's drop settings, unlike a real break by a player in survival mode.
        block.setType(Material.AIR);
        blockUpdated(block);
    }

    private void spawn(String[] a) {
        EntityType type = EntityType.valueOf(arg(a, 1).toUpperCase(Locale.ROOT));
        int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        Location at = a.length > 5
                ? new Location(world(), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]))
                : world().getSpawnLocation();
        for (int i = 0; i < count; i++) world().spawnEntity(at, type);
    }

    /** A real block update reaches every client, replacing blocks sent to them there. */
    private void blockUpdated(Block block) {
        for (Player player : server.getOnlinePlayers()) {
            player.forgetBlockChange(block.getX(), block.getY(), block.getZ());
        }
    }

    // --------------------------------------------------------------- parsing

    private static ItemStack heldItem(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        return held == null || held.getType().isAir() ? null : held;
    }

    private World world() {
        return server.getWorlds().get(0);
    }

    private Location location(Player player, String[] a, int from) {
        Location current = player.getLocation();
        return new Location(current.getWorld(), Double.parseDouble(arg(a, from)), Double.parseDouble(arg(a, from + 1)),
                Double.parseDouble(arg(a, from + 2)), current.getYaw(), current.getPitch());
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material: " + name);
        return material;
    }

    private static String arg(String[] a, int index) {
        if (index >= a.length) throw new IllegalArgumentException("missing argument " + index + " of '" + a[0] + "'");
        return a[index];
    }

    private static int intArg(String[] a, int index) {
        return Integer.parseInt(arg(a, index));
    }
}
