/*
 * Lifts IP bans directly through the database without resolving any player, using the argument
 * exactly as typed. Only when at least one row changed does it write a REVOKE staff-log entry and
 * publish the address to other servers. The reply follows in either case.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /unbanip <ip>}: lifts the ban on an address. */
public class UnbanIpCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public UnbanIpCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        String ip = args[0];
        String staffName = CommandSupport.staffName(sender);
        plugin.getDatabaseManager().removeIpBan(ip).thenAccept(count -> {
            // A count of 0 means no active row matched this exact string, so nothing is logged or
            // synced.
            if (count > 0) {
                plugin.getStaffLogManager().log(staffName, StaffLogManager.REVOKE, ip, "IP unbanned");
                plugin.getSyncManager().publishIpBanUpdate(ip);
            }
            CommandSupport.reply(plugin, sender, count > 0 ? "unbanip.success" : "unbanip.not-banned",
                    Map.of("ip", ip));
        });
        return true;
    }
}
