/*
 * Kicks an online player with a configured message, confirms to the sender, broadcasts if enabled,
 * logs to Discord and the staff log, and then writes a KICK history row. The kick and the messages
 * happen at once on the calling thread; only the history write is asynchronous.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.PunishmentType;
import dev.draberia.authorityadmin.manager.DiscordManager;
import dev.draberia.authorityadmin.manager.StaffLogManager;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /kick <player> [reason]}: disconnects an online player and records the kick in their history. */
public class KickCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public KickCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        // Only online players are accepted, since an offline one cannot be kicked, so there is no
        // lookup of previously seen names here.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessageUtil().send(sender, "player-not-found", Map.of("player", args[0]));
            return true;
        }
        String reason = CommandSupport.reason(plugin, args, 1);
        String staffName = CommandSupport.staffName(sender);
        String targetName = target.getName();

        // The raw message is fetched for the target, then the reason and staff are filled in
        // before the kick.
        target.kick(plugin.getMessageUtil().parse(
                plugin.getMessageUtil().getRaw("kick.kick-message", target),
                Map.of("reason", reason, "staff", staffName)));
        plugin.getMessageUtil().send(sender, "kick.success", Map.of("player", targetName));
        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            plugin.getMessageUtil().broadcast("kick.broadcast",
                    Map.of("player", targetName, "staff", staffName, "reason", reason));
        }
        plugin.getDiscordManager().log(DiscordManager.Action.KICK, targetName, staffName, reason, null);
        plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "KICK: " + reason);
        // A kick is over once it happens: the history row is deactivated right after it is written.
        plugin.getDatabaseManager()
                .addPunishment(target.getUniqueId(), targetName, PunishmentType.KICK, reason, staffName, -1L)
                .thenAccept(id -> {
                    // A negative id is taken as a failed insert and skipped. Otherwise the row is
                    // deactivated, so the kick never stays an active punishment.
                    if (id >= 0) plugin.getDatabaseManager().deactivatePunishment(id);
                });
        return true;
    }
}
