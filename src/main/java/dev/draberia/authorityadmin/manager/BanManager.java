/*
 * Keeps an in-memory map from player UUID to that player's active ban or temp-ban, backed by the
 * database manager. loadCache replaces the whole map, refreshFromDatabase updates a single entry,
 * and isBanned and getBan answer from the map, lazily evicting and deactivating expired entries.
 * ban and tempBan share one pipeline: reject if already banned, fire a cancellable
 * PrePunishmentEvent whose listeners may change reason or duration, insert the row, then cache,
 * kick, broadcast, log to Discord and the staff log, publish a sync update and fire
 * PunishmentIssuedEvent. unban deactivates rows, always clears the cache entry and publishes.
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

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanManager {

    private final AuthorityAdmin plugin;
    /**
     * Written from future callbacks as well as from direct callers, hence a concurrent map.
     */
    private final Map<UUID, Punishment> banCache = new ConcurrentHashMap<>();

    public BanManager(AuthorityAdmin plugin) { this.plugin = plugin; }

    public void loadCache() {
        plugin.getDatabaseManager()
                .loadActivePunishments(PunishmentType.BAN, PunishmentType.TEMPBAN)
                .thenAccept(map -> {
                    // Replaces the whole cache, so entries no longer active in the database are
                    // dropped.
                    banCache.clear();
                    banCache.putAll(map);
                    plugin.getLogger().info("Loaded " + banCache.size() + " active ban(s) into cache.");
                });
    }

    public void refreshFromDatabase(UUID uuid) {
        plugin.getDatabaseManager()
                .getActivePunishment(uuid, PunishmentType.BAN, PunishmentType.TEMPBAN)
                .thenAccept(opt -> {
                    // Caches the entry only when the database returns one that is currently
                    // active; otherwise any cached entry is removed.
                    if (opt.isPresent() && opt.get().isCurrentlyActive()) banCache.put(uuid, opt.get());
                    else banCache.remove(uuid);
                });
    }

    public boolean isBanned(UUID uuid) {
        Punishment p = banCache.get(uuid);
        if (p == null) return false;
        // Expiry is checked lazily on lookup: the entry is evicted and its row deactivated without
        // waiting for the database result.
        if (p.isExpired()) {
            banCache.remove(uuid);
            plugin.getDatabaseManager().deactivatePunishment(p.id());
            return false;
        }
        return true;
    }

    public Optional<Punishment> getBan(UUID uuid) {
        Punishment p = banCache.get(uuid);
        if (p == null) return Optional.empty();
        // Same lazy expiry handling as isBanned, so both methods agree on an expired ban.
        if (p.isExpired()) {
            banCache.remove(uuid);
            plugin.getDatabaseManager().deactivatePunishment(p.id());
            return Optional.empty();
        }
        return Optional.of(p);
    }

    public CompletableFuture<Boolean> ban(CommandSender staff, UUID targetUuid, String targetName, String reason) {
        // Uses the cache only; an already-banned target yields false without firing the event or
        // touching the database.
        if (isBanned(targetUuid)) return CompletableFuture.completedFuture(false);

        PrePunishmentEvent pre = new PrePunishmentEvent(staff, targetUuid, targetName, PunishmentType.BAN, reason, -1L);
        // fireCancellable resolves to whether listeners allowed the punishment, and thenCompose
        // chains the database insert onto it.
        return Events.fireCancellable(plugin, pre).thenCompose(allowed -> {
            if (!allowed) return CompletableFuture.completedFuture(false);
            // Any sender that is not a player is recorded as "Console".
            String staffName   = staff instanceof Player p ? p.getName() : "Console";
            // The reason is read back from the event so a listener's edit is what gets stored; -1L
            // as the expiry marks the ban permanent.
            String finalReason = pre.getReason();
            return plugin.getDatabaseManager()
                    .addPunishment(targetUuid, targetName, PunishmentType.BAN, finalReason, staffName, -1L)
                    .thenApply(id -> {
                        // A negative id means the insert failed, so no cache entry, kick,
                        // broadcast or log happens and the caller gets false.
                        if (id < 0) return false;
                        Punishment p = new Punishment(id, targetUuid, targetName, PunishmentType.BAN,
                                finalReason, staffName, System.currentTimeMillis(), -1L, true);
                        banCache.put(targetUuid, p);
                        Player target = plugin.getServer().getPlayer(targetUuid);
                        if (target != null) {
                            Component kickMsg = plugin.getMessageUtil().parse(
                                    plugin.getMessageUtil().getRaw("ban.kick-message", target),
                                    Map.of("reason", finalReason, "staff", staffName));
                            // The kick is scheduled on the main server thread because this
                            // callback may run on another thread.
                            plugin.getServer().getScheduler().runTask(plugin, () -> target.kick(kickMsg));
                        }
                        // Broadcasting is on unless the config turns it off.
                        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                            plugin.getMessageUtil().broadcast("ban.broadcast",
                                    Map.of("player", targetName, "staff", staffName, "reason", finalReason));
                        }
                        plugin.getDiscordManager().log(DiscordManager.Action.BAN, targetName, staffName, finalReason, null);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "BAN: " + finalReason);
                        plugin.getSyncManager().publishBanUpdate(targetUuid);
                        Events.fire(plugin, new PunishmentIssuedEvent(p));
                        return true;
                    });
        });
    }

    public CompletableFuture<Boolean> tempBan(CommandSender staff, UUID targetUuid, String targetName,
                                              long durationMs, String reason) {
        if (isBanned(targetUuid)) return CompletableFuture.completedFuture(false);

        PrePunishmentEvent pre = new PrePunishmentEvent(staff, targetUuid, targetName,
                PunishmentType.TEMPBAN, reason, durationMs);
        return Events.fireCancellable(plugin, pre).thenCompose(allowed -> {
            if (!allowed) return CompletableFuture.completedFuture(false);
            String staffName   = staff instanceof Player p ? p.getName() : "Console";
            String finalReason = pre.getReason();
            // The duration comes from the event after listeners ran; for example a duration of
            // 3600000 ms at time T stores expiresAt T+3600000.
            long finalDuration = pre.getDurationMillis();
            long expiresAt     = System.currentTimeMillis() + finalDuration;
            return plugin.getDatabaseManager()
                    .addPunishment(targetUuid, targetName, PunishmentType.TEMPBAN, finalReason, staffName, expiresAt)
                    .thenApply(id -> {
                        if (id < 0) return false;
                        Punishment p = new Punishment(id, targetUuid, targetName, PunishmentType.TEMPBAN,
                                finalReason, staffName, System.currentTimeMillis(), expiresAt, true);
                        banCache.put(targetUuid, p);
                        // Formatted once and reused for the kick message, broadcast, Discord field
                        // and staff log.
                        String duration = TimeUtil.formatDuration(finalDuration);
                        Player target = plugin.getServer().getPlayer(targetUuid);
                        if (target != null) {
                            Component kickMsg = plugin.getMessageUtil().parse(
                                    plugin.getMessageUtil().getRaw("tempban.kick-message", target),
                                    Map.of("reason", finalReason, "staff", staffName,
                                           "duration", duration, "expires", TimeUtil.formatDate(expiresAt)));
                            plugin.getServer().getScheduler().runTask(plugin, () -> target.kick(kickMsg));
                        }
                        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                            plugin.getMessageUtil().broadcast("tempban.broadcast",
                                    Map.of("player", targetName, "staff", staffName,
                                           "reason", finalReason, "duration", duration));
                        }
                        plugin.getDiscordManager().log(DiscordManager.Action.TEMPBAN, targetName, staffName, finalReason, duration);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "TEMPBAN (" + duration + "): " + finalReason);
                        plugin.getSyncManager().publishBanUpdate(targetUuid);
                        Events.fire(plugin, new PunishmentIssuedEvent(p));
                        return true;
                    });
        });
    }

    public CompletableFuture<Boolean> unban(UUID targetUuid, String targetName, String staffName) {
        // Deactivates both BAN and TEMPBAN rows; count is the number of rows changed.
        return plugin.getDatabaseManager()
                .deactivateByTypeAndPlayer(targetUuid, PunishmentType.BAN, PunishmentType.TEMPBAN)
                .thenApply(count -> {
                    // The cache entry is dropped and the sync update published even when nothing
                    // was deactivated; Discord, staff log and event happen only when count is
                    // above zero, which is also the returned result.
                    banCache.remove(targetUuid);
                    if (count > 0) {
                        plugin.getDiscordManager().log(DiscordManager.Action.UNBAN, targetName, staffName, "—", null);
                        plugin.getStaffLogManager().log(staffName, StaffLogManager.REVOKE, targetName, "Unbanned");
                        Events.fire(plugin, new PunishmentRevokedEvent(targetUuid, targetName, PunishmentType.BAN, staffName, count));
                    }
                    plugin.getSyncManager().publishBanUpdate(targetUuid);
                    return count > 0;
                });
    }

    /**
     * Drops only the local cache entry; the database is left unchanged.
     */
    public void invalidateCache(UUID uuid) { banCache.remove(uuid); }
}
