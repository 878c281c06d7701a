/*
 * Records a warning once at least two arguments are given. It resolves the target through
 * CommandSupport and passes the reason, built from the second argument onward, to the warn
 * manager. This class sends no reply of its own and returns true whether or not the target
 * resolved.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /warn <player> <reason>}: records a warning; the warn manager sends every message. */
public class WarnCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public WarnCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        plugin.getWarnManager().warn(sender, target.uuid(), target.name(), CommandSupport.reason(plugin, args, 1));
        return true;
    }
}
