/*
 * Mutes an online or previously seen player permanently with the given or default reason. It then
 * tells the sender, on the main thread, whether the mute went through.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /mute <player> [reason]}: a permanent mute through the mute manager. */
public class MuteCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public MuteCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        String reason = CommandSupport.reason(plugin, args, 1);
        // A false result from the manager is answered with the already-muted message.
        plugin.getMuteManager().mute(sender, target.uuid(), target.name(), reason).thenAccept(ok ->
                CommandSupport.reply(plugin, sender, ok ? "mute.success" : "mute.already-muted",
                        Map.of("player", target.name())));
        return true;
    }
}
