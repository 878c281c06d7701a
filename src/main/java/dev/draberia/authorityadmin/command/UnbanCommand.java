/*
 * Resolves the named player through CommandSupport and asks the ban manager to lift the ban,
 * passing the sender's staff name. When the future yields true the success message is sent,
 * otherwise the not-banned message, and both carry the player's name.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /unban <player>}: lifts the player's ban or temp ban. */
public class UnbanCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public UnbanCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        // An unresolved target stops here with true, so no usage text is shown.
        if (target == null) return true;
        plugin.getBanManager().unban(target.uuid(), target.name(), CommandSupport.staffName(sender)).thenAccept(ok ->
                CommandSupport.reply(plugin, sender, ok ? "unban.success" : "not-banned",
                        Map.of("player", target.name())));
        return true;
    }
}
