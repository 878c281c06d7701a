/*
 * Lets a player sender switch admin mode on or off by passing them to the admin mode manager's
 * toggle; non-players get the player-only message.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /adminmode}: swaps the hotbar for the staff tools, or restores it. */
public class AdminModeCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public AdminModeCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        // The manager picks the direction from its own state, so the same command both enters and
        // leaves the mode.
        plugin.getAdminModeManager().toggle(player);
        return true;
    }
}
