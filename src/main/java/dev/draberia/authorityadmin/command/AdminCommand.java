/*
 * Handles the admin command by opening a fresh main panel for a player sender through the GUI
 * manager; any other sender gets the player-only message.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.MainAdminGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /admin}: opens the main admin panel. */
public class AdminCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public AdminCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A menu needs a Player to open for, so other senders are turned away before the panel is
        // built.
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            // Returning true keeps Bukkit from printing the command's usage line.
            return true;
        }
        plugin.getGuiManager().open(player, new MainAdminGui(plugin));
        return true;
    }
}
