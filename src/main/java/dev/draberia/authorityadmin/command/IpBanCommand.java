/*
 * Resolves the argument to an IPv4 address, either the address of an online player with that exact
 * name or a typed dotted address, and stores an IP ban with the reason and staff name. Once the
 * database write completes, it switches to the main thread. There it kicks every online player
 * connected from that address, confirms to the sender, broadcasts if enabled, and logs to Discord,
 * the staff log and the sync manager.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.DiscordManager;
import dev.draberia.authorityadmin.manager.StaffLogManager;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /ipban <player|ip> [reason]}: bans an online player's address or a literal IPv4 address,
 * and kicks everyone connected from it.
 */
public class IpBanCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public IpBanCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        String ip;
        // The name shown in messages and logs: the player's when one was named, else the address.
        String targetName;
        Player online = plugin.getServer().getPlayerExact(args[0]);
        if (online != null) {
            // With no address there is nothing to ban, so the command stops with the no-ip
            // message.
            if (online.getAddress() == null) {
                plugin.getMessageUtil().send(sender, "ipban.no-ip");
                return true;
            }
            ip = online.getAddress().getAddress().getHostAddress();
            targetName = online.getName();
        } else if (args[0].matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            ip = args[0];
            targetName = args[0];
        } else {
            plugin.getMessageUtil().send(sender, "player-not-found", Map.of("player", args[0]));
            return true;
        }
        String reason = CommandSupport.reason(plugin, args, 1);
        String staffName = CommandSupport.staffName(sender);

        // thenRun runs only when the insert succeeds. The kicks and messages are moved to the main
        // thread because the future may complete elsewhere.
        plugin.getDatabaseManager().addIpBan(ip, reason, staffName).thenRun(() ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    for (Player p : plugin.getServer().getOnlinePlayers()) {
                        // The host text is compared with the banned address, so every connection
                        // sharing it is kicked, not only the named player.
                        if (p.getAddress() == null || !ip.equals(p.getAddress().getAddress().getHostAddress())) continue;
                        p.kick(plugin.getMessageUtil().parse(
                                plugin.getMessageUtil().getRaw("ipban.kick-message", p),
                                Map.of("reason", reason, "staff", staffName)));
                    }
                    plugin.getMessageUtil().send(sender, "ipban.success", Map.of("target", targetName));
                    // Broadcasting defaults to on when the setting is missing.
                    if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                        plugin.getMessageUtil().broadcast("ipban.broadcast",
                                Map.of("player", targetName, "staff", staffName, "reason", reason));
                    }
                    plugin.getDiscordManager().log(DiscordManager.Action.IPBAN, targetName, staffName, reason, null);
                    plugin.getStaffLogManager().log(staffName, StaffLogManager.PUNISH, targetName, "IPBAN " + ip + ": " + reason);
                    plugin.getSyncManager().publishIpBanUpdate(ip);
                }));
        return true;
    }
}
