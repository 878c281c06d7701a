/*
 * Clears a player's warnings by asking the warn manager to remove up to Integer.MAX_VALUE of them.
 * It then reports the removed count back to the sender on the main thread.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /clearwarns <player>}: removes every active warning of the player. */
public class ClearWarnsCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public ClearWarnsCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        // Integer.MAX_VALUE as the limit sets no real cap, so every active warning goes. With 3
        // warnings, removed is 3 and the success message shows that count; with 0, the unwarn
        // no-warnings message is reused.
        plugin.getWarnManager()
                .removeWarnings(target.uuid(), target.name(), CommandSupport.staffName(sender), Integer.MAX_VALUE)
                .thenAccept(removed -> CommandSupport.reply(plugin, sender,
                        removed > 0 ? "clearwarns.success" : "unwarn.no-warnings",
                        Map.of("player", target.name(), "count", String.valueOf(removed))));
        return true;
    }
}
