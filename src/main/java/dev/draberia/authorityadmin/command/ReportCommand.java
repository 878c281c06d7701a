/*
 * Files a report against an online or previously seen player and refuses self-reports. It stores
 * the report with the reporter's name and the joined reason. When the database returns the new id,
 * it notifies the reporter, everyone holding the reports permission and Discord on the main
 * thread. A failed store is only written to the server log.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /report <player> <reason>}: stores an open report, tells online staff and posts it to
 * Discord.
 */
public class ReportCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public ReportCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // At least two arguments are required, so a report always has a typed reason and the
        // default reason never applies here.
        if (args.length < 2) return false;
        // Online players first, then names the server has seen before.
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        String targetName = target.name();
        // Only player senders can hit this check; the console may report anyone.
        if (sender instanceof Player p && p.getUniqueId().equals(target.uuid())) {
            plugin.getMessageUtil().send(sender, "report.self");
            return true;
        }
        String reason = CommandSupport.reason(plugin, args, 1);
        String reporter = sender.getName();

        plugin.getDatabaseManager().addReport(reporter, target.uuid(), targetName, reason)
                .thenAccept(id -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    Map<String, String> values = Map.of("id", String.valueOf(id),
                            "reporter", reporter, "player", targetName, "reason", reason);
                    plugin.getMessageUtil().send(sender, "report.submitted", values);
                    plugin.getMessageUtil().broadcastToPermission("authorityadmin.reports", "report.notify", values);
                    plugin.getDiscordManager().logReport(reporter, targetName, reason);
                }))
                .exceptionally(e -> {
                    plugin.getLogger().warning("Failed to store report: " + e.getMessage());
                    return null;
                });
        return true;
    }
}
