/*
 * Records each break of a listed ore by a player without the bypass permission in two places: a
 * row buffered for the database and per-player in-memory counters. It then checks those counters
 * against configured thresholds to raise a throttled staff alert. recordBreak feeds both stores
 * and calls evaluate. flush or flushBlocking drains the buffer into the database, and clearSession
 * drops a player's counters and alert time. The buffer is guarded by its own monitor and each
 * counter array by its own, so concurrent breaks cannot interleave half-finished updates.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.MiningStats;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Tracks block breaks and flags suspicious buried-ore mining patterns.
 *
 * <p>Indicators checked: how many fully-buried ore blocks a player has broken and the ratio of buried
 * vs. exposed finds. Diamond finds are counted for the alert details. All recording is cheap and
 * in-memory; rows are flushed to the database in batches.
 */
public class MiningTracker {

    /**
     * Ores whose breaks are recorded; recordBreak ignores every other block type, and isTrackedOre
     * exposes the same check.
     */
    private static final Set<Material> TRACKED = EnumSet.of(
            Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.ANCIENT_DEBRIS,
            Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
            Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.NETHER_GOLD_ORE,
            Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
            Material.NETHER_QUARTZ_ORE
    );

    /**
     * Neighbour types that always count as exposing an ore; isExposed also accepts any
     * non-occluding block.
     */
    private static final Set<Material> TRANSPARENT = EnumSet.of(
            Material.AIR, Material.CAVE_AIR, Material.VOID_AIR,
            Material.WATER, Material.LAVA, Material.GLASS,
            Material.TORCH, Material.WALL_TORCH
    );

    private final AuthorityAdmin plugin;
    /**
     * Each row holds, in this fixed column order: player UUID string, name, material name, exposed
     * as 1 or 0, world name, x, y, z and the time in milliseconds. Every access happens inside
     * synchronized(buffer) because recording and flushing can run on different threads.
     */
    private final List<Object[]> buffer = new ArrayList<>();
    /** In-memory counters: total, hidden, diamond — per player until the session is cleared. */
    private final Map<UUID, int[]> sessionCounts = new ConcurrentHashMap<>();
    /** Throttle: time of the last alert per player. */
    private final Map<UUID, Long> lastAlert = new ConcurrentHashMap<>();

    public MiningTracker(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("mining-analytics.enabled", true);
    }

    public static boolean isTrackedOre(Material material) {
        return TRACKED.contains(material);
    }

    public void recordBreak(Player player, Block block) {
        // The enabled flag is read from the config on every break, so changing it needs no
        // restart.
        if (!isEnabled() || !TRACKED.contains(block.getType())) {
            return;
        }
        if (player.hasPermission("authorityadmin.bypass.mining")) {
            return;
        }
        // Exposure is worked out once because both the stored row and the hidden counter use it.
        boolean exposed = isExposed(block);
        Location loc = block.getLocation();

        synchronized (buffer) {
            buffer.add(new Object[]{
                    player.getUniqueId().toString(), player.getName(), block.getType().name(),
                    exposed ? 1 : 0, loc.getWorld().getName(),
                    loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(),
                    System.currentTimeMillis()
            });
        }

        // The array is created once per player; index 0 is total ores, 1 is buried ores and 2 is
        // diamonds.
        int[] counts = sessionCounts.computeIfAbsent(player.getUniqueId(), k -> new int[3]);
        synchronized (counts) {
            counts[0]++;
            if (!exposed) counts[1]++;
            // The name test matches both DIAMOND_ORE and DEEPSLATE_DIAMOND_ORE among the tracked
            // types.
            if (block.getType().name().contains("DIAMOND")) counts[2]++;
        }

        // evaluate receives the live array and takes its own snapshot under the same lock.
        evaluate(player, counts);
    }

    /** True when at least one neighbouring block is air-like or non-occluding, i.e. the ore can be seen/reached. */
    private boolean isExposed(Block block) {
        for (BlockFace face : new BlockFace[]{BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
                BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            Block neighbour = block.getRelative(face);
            Material type = neighbour.getType();
            // For example, an ore with stone on five faces and cave air above is exposed, while
            // one with stone on all six faces is buried.
            if (TRANSPARENT.contains(type) || !type.isOccluding()) {
                return true;
            }
        }
        return false;
    }

    private void evaluate(Player player, int[] counts) {
        int total;
        int hidden;
        int diamonds;
        // The three values are copied under the lock, so the checks below see one consistent
        // state.
        synchronized (counts) {
            total = counts[0];
            hidden = counts[1];
            diamonds = counts[2];
        }
        int minSample = plugin.getConfig().getInt("mining-analytics.min-ores-before-alert", 12);
        // Below the sample size (default 12 ores) no ratio is judged at all.
        if (total < minSample) {
            return;
        }

        double ratioThreshold = plugin.getConfig().getDouble("mining-analytics.hidden-ratio-threshold", 0.55);
        int hiddenThreshold = plugin.getConfig().getInt("mining-analytics.hidden-ore-threshold", 8);
        double ratio = (double) hidden / total;
        // Both limits must be met. With total 14 and hidden 9, the ratio is 0.643, which is at
        // least 0.55, and 9 is at least 8, so the check passes. With total 20 and hidden 9, the
        // ratio is 0.45 and the check fails.
        if (ratio < ratioThreshold || hidden < hiddenThreshold) {
            return;
        }

        // The default of 300 seconds becomes 300000 ms. The new time is stored before anything is
        // sent, so a second breach inside that window is silent.
        long cooldown = plugin.getConfig().getLong("mining-analytics.alert-cooldown-seconds", 300) * 1000L;
        long now = System.currentTimeMillis();
        Long last = lastAlert.get(player.getUniqueId());
        if (last != null && now - last < cooldown) {
            return;
        }
        lastAlert.put(player.getUniqueId(), now);

        // A ratio of 0.643 becomes 64.
        int percent = (int) Math.round(ratio * 100);
        plugin.getMessageUtil().broadcastToPermission("authorityadmin.mining.alerts", "mining.alert",
                Map.of("player", player.getName(),
                        "hidden", String.valueOf(hidden),
                        "total", String.valueOf(total),
                        "percent", String.valueOf(percent),
                        "diamonds", String.valueOf(diamonds)));

        plugin.getStaffLogManager().log("System", StaffLogManager.MINING_ALERT, player.getName(),
                hidden + "/" + total + " buried ores (" + percent + "%), " + diamonds + " diamonds");

        if (plugin.getConfig().getBoolean("mining-analytics.discord-alerts", true)) {
            plugin.getDiscordManager().log(DiscordManager.Action.MINING_ALERT, player.getName(),
                    "System", hidden + " of " + total + " ores were fully buried (" + percent + "%)", null);
        }
    }

    /** Flushes buffered records to the database asynchronously. */
    public void flush() {
        // drain moves the rows out under the lock, so the database call runs unlocked while new
        // breaks keep buffering.
        List<Object[]> pending = drain();
        if (pending.isEmpty()) {
            return;
        }
        // A failure is only written to the log as a warning.
        plugin.getDatabaseManager().addMiningRecords(pending).exceptionally(e -> {
            plugin.getLogger().warning("Failed to store mining records: " + e.getMessage());
            return null;
        });
    }

    /** Synchronous flush for shutdown so the last batch is not lost. */
    public void flushBlocking() {
        List<Object[]> pending = drain();
        if (pending.isEmpty()) {
            return;
        }
        try {
            // The blocking variant is for shutdown, where an asynchronous write may not finish
            // before the plugin stops.
            plugin.getDatabaseManager().addMiningRecordsBlocking(pending);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to store mining records on shutdown: " + e.getMessage());
        }
    }

    private List<Object[]> drain() {
        synchronized (buffer) {
            if (buffer.isEmpty()) {
                // The empty result is immutable; callers only test isEmpty.
                return List.of();
            }
            // The rows are copied before clearing, so the returned list is independent of the
            // buffer.
            List<Object[]> pending = new ArrayList<>(buffer);
            buffer.clear();
            return pending;
        }
    }

    public CompletableFuture<MiningStats> getStats(UUID playerUuid, long windowMillis) {
        return plugin.getDatabaseManager().getMiningStats(playerUuid, windowMillis);
    }

    /** Live in-memory counters (can include records not yet flushed). */
    public int[] getSessionCounts(UUID playerUuid) {
        int[] counts = sessionCounts.get(playerUuid);
        // A clone is returned so callers cannot change the live counters, and an unknown player
        // gets all zeros.
        return counts == null ? new int[3] : counts.clone();
    }

    public void clearSession(UUID playerUuid) {
        // Both maps are cleared, so a returning player starts with fresh counts and no alert
        // cooldown.
        sessionCounts.remove(playerUuid);
        lastAlert.remove(playerUuid);
    }

    public void purgeOldRecords() {
        int days = plugin.getConfig().getInt("mining-analytics.retention-days", 14);
        // A retention of zero or less turns pruning off.
        if (days <= 0) {
            return;
        }
        // With 14 days the cutoff is 14 × 86,400,000 = 1,209,600,000 ms before now. The 24L keeps
        // the multiplication in long arithmetic.
        long cutoff = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
        plugin.getDatabaseManager().purgeMiningBefore(cutoff)
                .thenAccept(removed -> {
                    // The log line is written only when rows were actually removed.
                    if (removed > 0) {
                        plugin.getLogger().info("Pruned " + removed + " mining record(s) older than " + days + " days.");
                    }
                });
    }
}
