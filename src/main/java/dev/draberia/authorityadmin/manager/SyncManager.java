package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.SyncMessage;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

/**
 * Cross-server state sync via a shared MySQL table that every server polls.
 *
 * Each node polls for messages it hasn't seen yet and applies them to its local
 * ban and mute caches. Messages older than an hour are purged periodically.
 *
 * Requires database.type: mysql — a SQLite file cannot be shared across servers,
 * so sync is disabled (with a warning) on local storage.
 */
public class SyncManager {

    private final AuthorityAdmin plugin;
    private boolean enabled;
    /**
     * Highest sync message id already applied. Only messages after it are fetched.
     */
    private int lastSeenId;

    private BukkitTask pollTask;
    private BukkitTask purgeTask;

    public SyncManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void start() {
        boolean configured = plugin.getConfig().getBoolean("database.sync.enabled", false);
        if (!configured) {
            plugin.getLogger().info("Cross-server sync: disabled.");
            return;
        }
        if (!plugin.getDatabaseManager().isMysql()) {
            plugin.getLogger().warning("Cross-server sync requires database.type: mysql \u2014 a SQLite file cannot be shared between servers. Sync stays disabled.");
            return;
        }

        enabled = true;
        // Seconds are converted to ticks at 20 per second, so the default 5 becomes 100 ticks. The
        // floor of 1 second prevents a zero period.
        long intervalSeconds = Math.max(1, plugin.getConfig().getLong("database.sync.poll-interval", 5));
        long intervalTicks = intervalSeconds * 20L;

        // Start at our current head so we don't replay old history on boot.
        plugin.getDatabaseManager().getLatestSyncId().thenAccept(id -> {
            // A stop() made while the lookup ran leaves sync off, with no poll started.
            if (!enabled) return;
            lastSeenId = id;
            pollTask = plugin.getServer().getScheduler()
                    .runTaskTimerAsynchronously(plugin, this::poll, intervalTicks, intervalTicks);
            plugin.getLogger().info("Cross-server sync: enabled as '" + plugin.getServerId()
                    + "' (polling every " + intervalSeconds + "s).");
        });

        // 36000 ticks is 30 minutes between purges.
        long purgeTicks = 36000L;
        purgeTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Messages older than one hour (3,600,000 ms) are deleted.
            long cutoff = System.currentTimeMillis() - 3_600_000L;
            plugin.getDatabaseManager().purgeSyncBefore(cutoff);
        }, purgeTicks, purgeTicks);
    }

    public void stop() {
        if (pollTask != null) pollTask.cancel();
        if (purgeTask != null) purgeTask.cancel();
        pollTask = null;
        purgeTask = null;
        // With enabled false, publish() silently drops any further messages.
        enabled = false;
    }

    /** Publishes a sync message describing a state change that other servers must apply. */
    public void publish(String action, String payload) {
        if (!enabled) return;
        plugin.getDatabaseManager()
                .publishSync(plugin.getServerId(), action, payload)
                .exceptionally(e -> {
                    plugin.getLogger().warning("Failed to publish sync message: " + e.getMessage());
                    return null;
                });
    }

    public void publishBanUpdate(UUID playerUuid) {
        publish("BAN_UPDATE", playerUuid.toString());
    }

    public void publishMuteUpdate(UUID playerUuid) {
        publish("MUTE_UPDATE", playerUuid.toString());
    }

    public void publishIpBanUpdate(String ip) {
        publish("IPBAN_UPDATE", ip);
    }

    private void poll() {
        plugin.getDatabaseManager().pollSync(plugin.getServerId(), lastSeenId).thenAccept(messages -> {
            if (messages.isEmpty()) return;
            for (SyncMessage msg : messages) {
                apply(msg);
                // Max keeps the cursor from moving backwards if messages arrive out of id order.
                lastSeenId = Math.max(lastSeenId, msg.id());
            }
        }).exceptionally(e -> {
            plugin.getLogger().warning("Sync poll failed: " + e.getMessage());
            return null;
        });
    }

    /** Applies a remote state change to the local cache. */
    private void apply(SyncMessage msg) {
        switch (msg.action()) {
            // A payload that is not a valid UUID is ignored without a warning.
            case "BAN_UPDATE" -> parseUuid(msg.payload()).ifPresent(uuid ->
                    plugin.getBanManager().refreshFromDatabase(uuid));
            case "MUTE_UPDATE" -> parseUuid(msg.payload()).ifPresent(uuid ->
                    plugin.getMuteManager().refreshFromDatabase(uuid));
            case "IPBAN_UPDATE" -> {
                // Recognised, but there is no local IP-ban cache to refresh here.
            }
            case "FULL_RELOAD" -> {
                plugin.getBanManager().loadCache();
                plugin.getMuteManager().loadCache();
            }
            // Unknown actions are logged and skipped. The cursor still advances past them, so they
            // are not retried.
            default -> plugin.getLogger().warning("Unknown sync action received: " + msg.action());
        }
    }

    /**
     * Returns empty for a null or malformed payload instead of throwing.
     */
    private Optional<UUID> parseUuid(String raw) {
        if (raw == null) return Optional.empty();
        try {
            return Optional.of(UUID.fromString(raw));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
