/*
 * Lifts a mute through the mute manager and then reports the result. The reply is scheduled with
 * runTask, so the player lookup and the messages run on the main server thread rather than on the
 * thread that completes the future. On success the sender is told, and so is the target if they
 * are online on this server.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /unmute <player>}: lifts the player's mute or temp mute and tells them. */
public class UnmuteCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public UnmuteCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        plugin.getMuteManager().unmute(target.uuid(), target.name(), CommandSupport.staffName(sender))
                .thenAccept(ok -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (!ok) {
                        plugin.getMessageUtil().send(sender, "not-muted", Map.of("player", target.name()));
                        return;
                    }
                    plugin.getMessageUtil().send(sender, "unmute.success", Map.of("player", target.name()));
                    // getPlayer by UUID returns null for an offline target, who then gets no
                    // notice.
                    Player online = plugin.getServer().getPlayer(target.uuid());
                    if (online != null) plugin.getMessageUtil().send(online, "unmute.notify");
                }));
        return true;
    }
}
