/*
 * Opens the punishment history menu about a named player for the player who ran the command, after
 * resolving the name to an online or previously seen player.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.PunishmentHistoryGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /history <player>}: opens the punishment history menu for that player. */
public class HistoryCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public HistoryCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        // This is checked after the player test, so the console gets player-only even without
        // arguments, while a player with no arguments gets the usage line.
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        // The menu gets the UUID and the resolved name, so an offline player's history opens too.
        plugin.getGuiManager().open(player, new PunishmentHistoryGui(plugin, target.uuid(), target.name()));
        return true;
    }
}
