package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.api.Events;
import dev.draberia.authorityadmin.api.event.PrePunishmentEvent;
import dev.draberia.authorityadmin.api.event.PunishmentIssuedEvent;
import dev.draberia.authorityadmin.api.event.PunishmentRevokedEvent;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.data.PunishmentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Warnings are WARN rows in the punishment table; a warning counts while its row is active.
 * Reaching a count listed under settings.warn-actions runs that console command.
 */
public class WarnManager {

    private final AuthorityAdmin plugin;

    public WarnManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public CompletableFuture<Boolean> warn(CommandSender staff, UUID targetUuid, String targetName, String reason) {
        PrePunishmentEvent pre = new PrePunishmentEvent(staff, targetUuid, targetName,
                PunishmentType.WARN, reason, -1L);
        return Events.fireCancellable(plugin, pre).thenCompose(allowed -> {
            if (!allowed) return CompletableFuture.completedFuture(false);
            String staffName   = staff instanceof Player p ? p.getName() : "Console";
            String finalReason = pre.getReason();
            return plugin.getDatabaseManager()
                    .addPunishment(targetUuid, targetName, PunishmentType.WARN, finalReason, staffName, -1L)
                    .thenCompose(id -> {
                        if (id < 0) return CompletableFuture.completedFuture(false);
                        Punishment p = new Punishment(id, targetUuid, targetName, PunishmentType.WARN,
                                finalReason, staffName, System.currentTimeMillis(), -1L, true);
                        // Counted up to this warning's id, so two warnings issued at once each get
                        // their own count and a warn action fires only once.
                        return activeWarnings(targetUuid).thenApply(warns -> {
                            int count = (int) warns.stream().filter(w -> w.id() <= id).count();
                            plugin.getServer().getScheduler().runTask(plugin, () ->
                                    announce(staff, targetUuid, targetName, staffName, finalReason, count));
                            plugin.getDiscordManager().log(DiscordManager.Action.WARN, targetName, staffName, finalReason, null);
                            plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "WARN: " + finalReason);
                            Events.fire(plugin, new PunishmentIssuedEvent(p));
                            return true;
                        });
                    });
        });
    }

    /** Runs on the main thread: messages, then the warn action for this count, if any. */
    private void announce(CommandSender staff, UUID targetUuid, String targetName, String staffName,
                          String reason, int count) {
        String countStr = String.valueOf(count);
        plugin.getMessageUtil().send(staff, "warn.success", Map.of("player", targetName, "count", countStr));
        Player target = plugin.getServer().getPlayer(targetUuid);
        if (target != null) {
            plugin.getMessageUtil().send(target, "warn.notify",
                    Map.of("reason", reason, "staff", staffName, "count", countStr));
        }
        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            plugin.getMessageUtil().broadcast("warn.broadcast",
                    Map.of("player", targetName, "staff", staffName, "reason", reason, "count", countStr));
        }
        // The map's keys are warn counts, so the action runs once when the count reaches it.
        String action = plugin.getConfig().getString("settings.warn-actions." + count, null);
        if (action != null && !action.isBlank()) {
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                    action.replace("{player}", targetName));
        }
    }

    public CompletableFuture<Integer> getWarnCount(UUID uuid) {
        return activeWarnings(uuid).thenApply(List::size);
    }

    /** Deactivates up to {@code amount} active warnings, most recent first; completes with how many. */
    public CompletableFuture<Integer> removeWarnings(UUID uuid, String name, String staffName, int amount) {
        return activeWarnings(uuid).thenCompose(warns -> {
            List<Punishment> removed = warns.subList(0, Math.min(amount, warns.size()));
            if (removed.isEmpty()) return CompletableFuture.completedFuture(0);
            CompletableFuture<?>[] updates = removed.stream()
                    .map(p -> plugin.getDatabaseManager().deactivatePunishment(p.id()))
                    .toArray(CompletableFuture[]::new);
            return CompletableFuture.allOf(updates).thenApply(v -> {
                int count = removed.size();
                plugin.getStaffLogManager().log(staffName, StaffLogManager.REVOKE, name, "Removed " + count + " warning(s)");
                Events.fire(plugin, new PunishmentRevokedEvent(uuid, name, PunishmentType.WARN, staffName, count));
                return count;
            });
        });
    }

    /** Active WARN rows, newest first (the order getHistory returns). */
    private CompletableFuture<List<Punishment>> activeWarnings(UUID uuid) {
        return plugin.getDatabaseManager().getHistory(uuid).thenApply(history -> history.stream()
                .filter(p -> p.type() == PunishmentType.WARN && p.active())
                .toList());
    }
}
