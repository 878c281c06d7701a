// Stand-in for the Bukkit API (org.bukkit.entity.Player): only what this project calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

/**
 * A connected player. Messages are recorded and printed by the server; client-side block changes
 * are kept so the host can show what this client sees.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private record BlockPos(String world, int x, int y, int z) {}

    private final StandInServer server;
    private final String name;
    private final InetSocketAddress address;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Map<BlockPos, BlockData> blockChanges = new ConcurrentHashMap<>();
    private volatile boolean online = true;
    private boolean allowFlight;
    private boolean flying;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private float exp;
    private int level;

    public Player(StandInServer server, String name, UUID uuid, InetSocketAddress address, Location location) {
        super(uuid, location);
        this.server = server;
        this.name = name;
        this.address = address;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    // ------------------------------------------------------------- messages

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    // ----------------------------------------------------------- permissions

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public boolean isOp() {
        return server.isOp(getUniqueId());
    }

    // ------------------------------------------------------------ connection

    /** Disconnects the player with the message shown on their screen; they quit as usual. */
    public void kick(Component message) {
        server.kick(this, message);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** Round-trip time to the client in ms; the host's clients are local. */
    public int getPing() {
        // Fixed at 0 in this stub, unlike Bukkit, where it is the client's measured latency.
        return 0;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Set by the server when the player leaves. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getFirstPlayed() {
        return server.record(getUniqueId()).getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
        return server.record(getUniqueId()).getLastPlayed();
    }

    // ---------------------------------------------------- abilities and state

    /** Creative and spectator modes allow flight (spectators always fly); the others do not. */
    @Override
    public void setGameMode(GameMode mode) {
        super.setGameMode(mode);
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || (allowFlight && flying);
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        this.allowFlight = flight;
    }

    public boolean isFlying() {
        return flying;
    }

    /** @throws IllegalArgumentException when flying is asked for while flight is not allowed */
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = value;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float value) {
        this.saturation = value;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** 0 unless set. */
    @Override
    public int getStatistic(Statistic statistic) {
        return server.getStatistic(getUniqueId(), statistic, null);
    }

    /** 0 unless set. */
    @Override
    public int getStatistic(Statistic statistic, Material material) {
        return server.getStatistic(getUniqueId(), statistic, material);
    }

    // ----------------------------------------------------- what the client sees

    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin argument is ignored here, so one showPlayer call from any plugin reveals the
        // player again. Bukkit instead keeps the player hidden until every plugin that hid them
        // shows them.
        if (player != this) hidden.add(player.getUniqueId());
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    /** Shows a block on this client only; the world is unchanged. */
    public void sendBlockChange(Location loc, BlockData block) {
        blockChanges.put(key(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()), block);
    }

    /** What this client shows at a position: a block sent to it, else the world's block. */
    public Material getShownBlock(int x, int y, int z) {
        BlockData sent = blockChanges.get(key(getWorld().getName(), x, y, z));
        return sent != null ? sent.getMaterial() : getWorld().getBlockAt(x, y, z).getType();
    }

    /** A real block update replaces what was sent to the client at that position. */
    public void forgetBlockChange(int x, int y, int z) {
        blockChanges.remove(key(getWorld().getName(), x, y, z));
    }

    private static BlockPos key(String world, int x, int y, int z) {
        return new BlockPos(world, x, y, z);
    }

    /** A sound is not output by the host. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && getUniqueId().equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
