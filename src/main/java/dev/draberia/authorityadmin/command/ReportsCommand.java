/*
 * Opens a new reports list menu for the player who runs the command; any other sender gets the
 * player-only message.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.ReportsGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /reports}: opens the reports list. */
public class ReportsCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public ReportsCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        // A new menu is built on each call, so every opening starts from its own instance.
        plugin.getGuiManager().open(player, new ReportsGui(plugin));
        return true;
    }
}
