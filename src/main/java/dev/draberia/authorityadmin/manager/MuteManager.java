/*
 * Keeps an in-memory map of each player's active mute. It is filled from the database at load and
 * updated as mutes are issued, revoked or refreshed. mute and tempMute check the cache, then fire
 * a cancellable pre-event whose reason and duration they read back afterwards. They then write the
 * row and, on success, cache it, notify the target, optionally broadcast, log to Discord and the
 * staff log, publish a sync update and fire an issued event. isMuted and getMute expire stale
 * entries when they are read.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.api.Events;
import dev.draberia.authorityadmin.api.event.PrePunishmentEvent;
import dev.draberia.authorityadmin.api.event.PunishmentIssuedEvent;
import dev.draberia.authorityadmin.api.event.PunishmentRevokedEvent;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.data.PunishmentType;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Manages player mutes.
 * Active mutes are cached; changes are published through the sync manager.
 */
public class MuteManager {

    private final AuthorityAdmin plugin;
    // cache of active mutes: uuid -> punishment
    private final Map<UUID, Punishment> muteCache = new ConcurrentHashMap<>();

    public MuteManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public void loadCache() {
        plugin.getDatabaseManager().loadActivePunishments(PunishmentType.MUTE, PunishmentType.TEMPMUTE)
                .thenAccept(map -> {
                    // The map is replaced wholesale once the database result arrives, dropping
                    // entries that are no longer active.
                    muteCache.clear();
                    muteCache.putAll(map);
                    plugin.getLogger().info("Loaded " + muteCache.size() + " active mute(s) into cache.");
                });
    }

    public void refreshFromDatabase(UUID uuid) {
        plugin.getDatabaseManager().getActivePunishment(uuid, PunishmentType.MUTE, PunishmentType.TEMPMUTE)
                .thenAccept(opt -> {
                    // The entry is kept only if the database returns a punishment that is still
                    // currently active. Otherwise it is removed, so a revoke made elsewhere clears
                    // it here.
                    if (opt.isPresent() && opt.get().isCurrentlyActive()) {
                        muteCache.put(uuid, opt.get());
                    } else {
                        muteCache.remove(uuid);
                    }
                });
    }

    public boolean isMuted(UUID uuid) {
        Punishment p = muteCache.get(uuid);
        if (p == null) return false;
        // Expiry is detected on read: the entry is removed and the row deactivated without waiting
        // for the database result.
        if (p.isExpired()) {
            muteCache.remove(uuid);
            plugin.getDatabaseManager().deactivatePunishment(p.id());
            return false;
        }
        return true;
    }

    public Optional<Punishment> getMute(UUID uuid) {
        Punishment p = muteCache.get(uuid);
        if (p == null) return Optional.empty();
        // This repeats the isMuted expiry step, so either lookup retires an expired mute.
        if (p.isExpired()) {
            muteCache.remove(uuid);
            plugin.getDatabaseManager().deactivatePunishment(p.id());
            return Optional.empty();
        }
        return Optional.of(p);
    }

    public CompletableFuture<Boolean> mute(
            CommandSender staff, UUID targetUuid, String targetName, String reason) {

        // A player who is already muted is rejected before any event fires. An expired mute does
        // not block, because isMuted clears it first.
        if (isMuted(targetUuid)) {
            return CompletableFuture.completedFuture(false);
        }

        // fire cancellable pre-event (-1 = permanent)
        PrePunishmentEvent pre = new PrePunishmentEvent(staff, targetUuid, targetName,
                PunishmentType.MUTE, reason, -1);
        return Events.fireCancellable(plugin, pre).thenCompose(allowed -> {
            // A listener that cancels the event makes the call complete with false and write
            // nothing.
            if (!allowed) return CompletableFuture.completedFuture(false);

            // Senders that are not players are recorded as "Console".
            String staffName = staff instanceof Player p ? p.getName() : "Console";
            // The reason is read from the event after listeners ran, since they may have changed
            // it.
            String finalReason = pre.getReason();

            return plugin.getDatabaseManager()
                    .addPunishment(targetUuid, targetName, PunishmentType.MUTE, finalReason, staffName, -1L)
                    .thenApply(id -> {
                        // A negative id from the insert means failure; false is returned before
                        // any cache change or message.
                        if (id < 0) return false;

                        Punishment p = new Punishment(id, targetUuid, targetName,
                                PunishmentType.MUTE, finalReason, staffName, System.currentTimeMillis(), -1L, true);
                        // The cache is updated before notifying anyone, so isMuted is already true
                        // for the target's next chat.
                        muteCache.put(targetUuid, p);

                        // getPlayer returns null for offline players, so only an online target
                        // gets the message.
                        Player target = plugin.getServer().getPlayer(targetUuid);
                        if (target != null) {
                            plugin.getMessageUtil().send(target, "mute.notify",
                                    Map.of("reason", finalReason, "staff", staffName));
                        }

                        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                            plugin.getMessageUtil().broadcast("mute.broadcast",
                                    Map.of("player", targetName, "staff", staffName, "reason", finalReason));
                        }

                        plugin.getDiscordManager().log(DiscordManager.Action.MUTE,
                                targetName, staffName, finalReason, null);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "MUTE: " + finalReason);
                        // The update is published after the local cache already holds the new
                        // mute.
                        plugin.getSyncManager().publishMuteUpdate(targetUuid);

                        Events.fire(plugin, new PunishmentIssuedEvent(p));
                        return true;
                    });
        });
    }

    public CompletableFuture<Boolean> tempMute(
            CommandSender staff, UUID targetUuid, String targetName,
            long durationMs, String reason) {

        if (isMuted(targetUuid)) {
            return CompletableFuture.completedFuture(false);
        }

        PrePunishmentEvent pre = new PrePunishmentEvent(staff, targetUuid, targetName,
                PunishmentType.TEMPMUTE, reason, durationMs);
        return Events.fireCancellable(plugin, pre).thenCompose(allowed -> {
            if (!allowed) return CompletableFuture.completedFuture(false);

            String staffName = staff instanceof Player p ? p.getName() : "Console";
            String finalReason = pre.getReason();
            // The duration is also read back from the event. For example, 3,600,000 ms gives an
            // expiry one hour after now.
            long finalDuration = pre.getDurationMillis();
            long expiresAt = System.currentTimeMillis() + finalDuration;

            return plugin.getDatabaseManager()
                    .addPunishment(targetUuid, targetName, PunishmentType.TEMPMUTE, finalReason, staffName, expiresAt)
                    .thenApply(id -> {
                        if (id < 0) return false;

                        Punishment p = new Punishment(id, targetUuid, targetName,
                                PunishmentType.TEMPMUTE, finalReason, staffName,
                                System.currentTimeMillis(), expiresAt, true);
                        muteCache.put(targetUuid, p);

                        // The duration is formatted once and reused in the messages, Discord log
                        // and staff log.
                        String duration = TimeUtil.formatDuration(finalDuration);

                        Player target = plugin.getServer().getPlayer(targetUuid);
                        if (target != null) {
                            plugin.getMessageUtil().send(target, "tempmute.notify",
                                    Map.of("reason", finalReason, "staff", staffName, "duration", duration));
                        }

                        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                            plugin.getMessageUtil().broadcast("tempmute.broadcast",
                                    Map.of("player", targetName, "staff", staffName,
                                            "reason", finalReason, "duration", duration));
                        }

                        // Here the formatted duration is passed as the extra Discord argument,
                        // where a permanent mute passes null.
                        plugin.getDiscordManager().log(DiscordManager.Action.TEMPMUTE,
                                targetName, staffName, finalReason, duration);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName,
                                "TEMPMUTE (" + duration + "): " + finalReason);
                        plugin.getSyncManager().publishMuteUpdate(targetUuid);

                        Events.fire(plugin, new PunishmentIssuedEvent(p));
                        return true;
                    });
        });
    }

    public CompletableFuture<Boolean> unmute(UUID targetUuid) {
        // "Unknown" and "Console" are the names used in the logs and events for this overload.
        return unmute(targetUuid, "Unknown", "Console");
    }

    public CompletableFuture<Boolean> unmute(UUID targetUuid, String targetName, String staffName) {
        return plugin.getDatabaseManager()
                .deactivateByTypeAndPlayer(targetUuid, PunishmentType.MUTE, PunishmentType.TEMPMUTE)
                .thenApply(count -> {
                    // The cache entry is removed even when no row changed, so a stale local mute
                    // is always cleared.
                    muteCache.remove(targetUuid);
                    // The Discord post, logging and the revoke event happen only when a row was
                    // actually deactivated.
                    if (count > 0) {
                        plugin.getDiscordManager().log(DiscordManager.Action.UNMUTE, targetName, staffName, "—", null);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.REVOKE, targetName, "Unmuted");
                        Events.fire(plugin, new PunishmentRevokedEvent(
                                targetUuid, targetName, PunishmentType.MUTE, staffName, count));
                    }
                    // A sync update is published whether or not any row was deactivated.
                    plugin.getSyncManager().publishMuteUpdate(targetUuid);
                    // The result is true only when at least one MUTE or TEMPMUTE row was
                    // deactivated.
                    return count > 0;
                });
    }

    public void invalidateCache(UUID uuid) {
        // Only the local cache entry is dropped; the database is untouched, so isMuted stays false
        // until the mute is cached again.
        muteCache.remove(uuid);
    }
}
