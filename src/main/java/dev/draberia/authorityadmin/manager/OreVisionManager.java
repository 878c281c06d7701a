/*
 * Shows one player at a time a view with filler blocks hidden. For each active viewer it scans a
 * cube around them, sends a fake mask block in place of every filler block found, and remembers
 * those locations. The masked map is also the on/off switch, since a player is active exactly when
 * it holds an entry for them. A repeating task started by start() calls refreshAll, which rebuilds
 * only for viewers who moved far enough from lastOrigin, and rebuild sends only the difference
 * from the previous scan. disable and stop resend the world's current blocks, while onQuit just
 * drops the state.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ore vision. Common filler blocks around the player are replaced, for that
 * player only, with a configurable mask block (glass by default) through
 * client-side block changes. A repeating task rebuilds the masked area once the
 * player has moved far enough from where it was last built.
 */
public class OreVisionManager {

    /**
     * Only blocks of these types are ever masked, so ores and every other type are left as the
     * client already sees them.
     */
    private static final Set<Material> MASKABLE = EnumSet.of(
            Material.STONE, Material.DEEPSLATE, Material.TUFF, Material.GRANITE,
            Material.DIORITE, Material.ANDESITE, Material.CALCITE, Material.DRIPSTONE_BLOCK,
            Material.DIRT, Material.GRAVEL, Material.SAND, Material.SANDSTONE,
            Material.NETHERRACK, Material.BLACKSTONE, Material.BASALT,
            Material.SOUL_SAND, Material.SOUL_SOIL, Material.END_STONE,
            Material.GRASS_BLOCK, Material.COARSE_DIRT, Material.ROOTED_DIRT,
            Material.CLAY, Material.MUD, Material.PACKED_MUD
    );

    private final AuthorityAdmin plugin;
    /** viewer uuid -> masked block locations with their real BlockData */
    private final Map<UUID, Map<Location, BlockData>> masked = new ConcurrentHashMap<>();
    /**
     * Player position at the last rebuild, used by refreshAll to decide whether a rescan is due;
     * absent until the first rebuild, which forces one.
     */
    private final Map<UUID, Location> lastOrigin = new ConcurrentHashMap<>();
    /**
     * Null until start() and again after stop().
     */
    private BukkitTask refreshTask;

    public OreVisionManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive(UUID uuid) {
        return masked.containsKey(uuid);
    }

    public void start() {
        // Interval in ticks, floored at 10 so a small or negative config value cannot schedule a
        // full scan every tick; the default is 30.
        long interval = Math.max(10, plugin.getConfig().getLong("ore-vision.refresh-ticks", 30));
        refreshTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin, this::refreshAll, interval, interval);
    }

    public void stop() {
        if (refreshTask != null) refreshTask.cancel();
        refreshTask = null;
        // Iterates a copy because disable and remove change the map during the loop. Offline
        // viewers are only forgotten, since no block changes can be sent to them.
        for (UUID uuid : Set.copyOf(masked.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                disable(player);
            } else {
                masked.remove(uuid);
            }
        }
    }

    public void toggle(Player player) {
        if (isActive(player.getUniqueId())) {
            disable(player);
        } else {
            enable(player);
        }
    }

    public void enable(Player player) {
        // The empty map must be in place before rebuild, which returns at once for players without
        // an entry.
        masked.put(player.getUniqueId(), new HashMap<>());
        rebuild(player);
        plugin.getMessageUtil().send(player, "orevision.enabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.ORE_VISION, null, "Enabled ore vision");
    }

    public void disable(Player player) {
        // State is removed before anything is sent; restore runs only if something was masked and
        // the player can still receive block changes.
        Map<Location, BlockData> previous = masked.remove(player.getUniqueId());
        lastOrigin.remove(player.getUniqueId());
        if (previous != null && player.isOnline()) {
            restore(player, previous);
        }
        plugin.getMessageUtil().send(player, "orevision.disabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.ORE_VISION, null, "Disabled ore vision");
    }

    /**
     * Forgets the viewer without sending any block changes.
     */
    public void onQuit(UUID uuid) {
        masked.remove(uuid);
        lastOrigin.remove(uuid);
    }

    private void refreshAll() {
        // Read on each run, so config changes apply without a restart. With the default 6 the
        // squared limit is 36: a player 5 blocks from the last origin (25) is skipped, one 7
        // blocks away (49) is rescanned, and a world change always rescans.
        int moveThreshold = plugin.getConfig().getInt("ore-vision.move-threshold", 6);
        for (UUID uuid : Set.copyOf(masked.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player == null) {
                masked.remove(uuid);
                lastOrigin.remove(uuid);
                continue;
            }
            Location origin = lastOrigin.get(uuid);
            if (origin != null && origin.getWorld().equals(player.getWorld())
                    && origin.distanceSquared(player.getLocation()) < (double) moveThreshold * moveThreshold) {
                continue; // player hasn't moved far enough to justify a rescan
            }
            rebuild(player);
        }
    }

    /** Recalculates which blocks should be masked, then applies the delta. */
    private void rebuild(Player player) {
        UUID uuid = player.getUniqueId();
        Map<Location, BlockData> current = masked.get(uuid);
        // Returns when the player is not active, so a rebuild after disable does nothing.
        if (current == null) return;

        final int radius = clampRadius(plugin.getConfig().getInt("ore-vision.radius", 16));
        final Material mask = resolveMask();
        // One BlockData instance is shared by every new mask sent in this pass.
        final BlockData maskData = mask.createBlockData();
        final Location center = player.getLocation();
        final World world = center.getWorld();
        final int cx = center.getBlockX();
        final int cy = center.getBlockY();
        final int cz = center.getBlockZ();
        final int minY = world.getMinHeight();
        // getMaxHeight is exclusive, so the top buildable layer is one below it; the y loop is
        // clipped to these bounds.
        final int maxY = world.getMaxHeight() - 1;

        Map<Location, BlockData> next = new HashMap<>();
        Map<Location, BlockData> toMask = new HashMap<>();

        // Scans a cube of side 2*radius+1; at the maximum radius of 24 that is 49*49*49 = 117,649
        // positions per rebuild.
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = Math.max(minY, cy - radius); y <= Math.min(maxY, cy + radius); y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    // Shifting by 4 gives the chunk coordinate, also for negatives (x = -1 gives
                    // chunk -1); unloaded chunks are skipped rather than read.
                    if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
                    Material type = world.getBlockAt(x, y, z).getType();
                    if (!MASKABLE.contains(type)) continue;

                    // Keys are built from the integer coordinates and the same world, so the same
                    // block always yields an equal Location for lookups in current.
                    Location loc = new Location(world, x, y, z);
                    BlockData real = current.get(loc);
                    if (real == null) {
                        // Newly in range — remember what the real block is and swap it.
                        real = world.getBlockAt(x, y, z).getBlockData();
                    }
                    next.put(loc, real);
                    // Only blocks not masked last time are sent, so a small move resends little;
                    // blocks already masked keep the mask the client was sent before.
                    if (!current.containsKey(loc)) {
                        toMask.put(loc, maskData);
                    }
                }
            }
        }

        // Anything previously masked that left the radius, or is no longer a maskable block, must
        // be shown as the real block again, read from the world as it is now.
        for (Map.Entry<Location, BlockData> entry : current.entrySet()) {
            if (!next.containsKey(entry.getKey())) {
                player.sendBlockChange(entry.getKey(), entry.getKey().getBlock().getBlockData());
            }
        }
        // Apply new masks.
        for (Map.Entry<Location, BlockData> entry : toMask.entrySet()) {
            player.sendBlockChange(entry.getKey(), entry.getValue());
        }

        // Replacing the map drops entries that left the range; lastOrigin gets a copy so the
        // player's live Location is not shared.
        masked.put(uuid, next);
        lastOrigin.put(uuid, center.clone());
    }

    /**
     * Sends each location's current world block rather than the stored value, so blocks changed
     * while masked show their new state.
     */
    private void restore(Player player, Map<Location, BlockData> previous) {
        for (Map.Entry<Location, BlockData> entry : previous.entrySet()) {
            player.sendBlockChange(entry.getKey(), entry.getKey().getBlock().getBlockData());
        }
    }

    /**
     * Example: a configured 40 becomes 24 and 0 becomes 4.
     */
    private int clampRadius(int requested) {
        // Keeps the scanned volume bounded: radius is limited to 4..24.
        return Math.max(4, Math.min(24, requested));
    }

    private Material resolveMask() {
        String name = plugin.getConfig().getString("ore-vision.mask-material", "GLASS");
        // Upper-casing makes the name match case-insensitive; a null value falls back to glass.
        Material material = Material.matchMaterial(name == null ? "GLASS" : name.trim().toUpperCase());
        // Unknown names and non-block materials both fall back to glass, because the result is
        // turned into BlockData for block changes.
        return (material != null && material.isBlock()) ? material : Material.GLASS;
    }

    /**
     * Read-only view of the active viewers that reflects later enables and disables.
     */
    public Set<UUID> getActiveViewers() {
        return Collections.unmodifiableSet(masked.keySet());
    }
}
