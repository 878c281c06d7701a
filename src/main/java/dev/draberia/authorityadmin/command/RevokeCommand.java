/*
 * Revokes a single punishment by numeric id. It loads the row, rejects missing or already inactive
 * ones, and deactivates it; for bans and mutes it also refreshes that manager's cache and
 * publishes a sync update. It then writes the staff log, fires a revoked event with a count of 1
 * and replies to the sender. The lookup and the deactivation are asynchronous, so each reply goes
 * through CommandSupport.reply to reach the main thread.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.api.Events;
import dev.draberia.authorityadmin.api.event.PunishmentRevokedEvent;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.manager.StaffLogManager;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /revoke <id>}: deactivates one punishment by its id, whatever its type. */
public class RevokeCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public RevokeCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        int id;
        try {
            // A non-number or an id outside the int range returns false, so Bukkit shows the usage
            // line.
            id = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            return false;
        }
        String staffName = CommandSupport.staffName(sender);
        String idStr = String.valueOf(id);
        plugin.getDatabaseManager().getPunishment(id).thenAccept(found -> {
            if (found.isEmpty()) {
                CommandSupport.reply(plugin, sender, "revoke.not-found", Map.of("id", idStr));
                return;
            }
            Punishment p = found.get();
            // Rows that were already deactivated end here, including kicks, which KickCommand
            // deactivates as soon as they are written.
            if (!p.active()) {
                CommandSupport.reply(plugin, sender, "revoke.not-active", Map.of("id", idStr));
                return;
            }
            plugin.getDatabaseManager().deactivatePunishment(id).thenRun(() -> {
                // The cache entry goes at once; the refresh then picks up any other active row.
                switch (p.type()) {
                    // Bans and temporary bans share one cache, as do mutes and temporary mutes.
                    case BAN, TEMPBAN -> {
                        plugin.getBanManager().invalidateCache(p.playerUuid());
                        plugin.getBanManager().refreshFromDatabase(p.playerUuid());
                        plugin.getSyncManager().publishBanUpdate(p.playerUuid());
                    }
                    case MUTE, TEMPMUTE -> {
                        plugin.getMuteManager().invalidateCache(p.playerUuid());
                        plugin.getMuteManager().refreshFromDatabase(p.playerUuid());
                        plugin.getSyncManager().publishMuteUpdate(p.playerUuid());
                    }
                    // Other types touch no manager cache; only the database row changes.
                    default -> { }
                }
                plugin.getStaffLogManager().log(staffName, StaffLogManager.REVOKE, p.playerName(),
                        "Revoked #" + id + " (" + p.type() + ")");
                // Fired through Events so listeners run on the main thread, even though this stage
                // runs after a database future.
                Events.fire(plugin, new PunishmentRevokedEvent(p.playerUuid(), p.playerName(), p.type(), staffName, 1));
                CommandSupport.reply(plugin, sender, "revoke.success",
                        Map.of("id", idStr, "player", p.playerName(), "type", p.type().name()));
            });
        });
        return true;
    }
}
