/*
 * Handles the spectator command. A console sender gets the player-only message, and a player is
 * handed to the spectator manager's toggle, which decides the mode change. Both branches return
 * true, so Bukkit never prints the usage text.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /spectator}: toggles staff spectator mode. */
public class SpectatorCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public SpectatorCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        plugin.getSpectatorManager().toggle(player);
        return true;
    }
}
