/*
 * Toggles vanish for the calling player. It asks the vanish manager whether their UUID is
 * currently vanished and then calls unvanish or vanish to match. The console gets the player-only
 * message, and every path returns true.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /vanish}: toggles the sender's vanish. */
public class VanishCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public VanishCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        if (plugin.getVanishManager().isVanished(player.getUniqueId())) {
            plugin.getVanishManager().unvanish(player);
        } else {
            plugin.getVanishManager().vanish(player);
        }
        return true;
    }
}
