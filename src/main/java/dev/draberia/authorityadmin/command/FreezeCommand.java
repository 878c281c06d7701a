package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /freeze <player>}: toggles the freeze of an online player. */
public class FreezeCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public FreezeCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Without a name, Bukkit shows the usage text.
        if (args.length < 1) return false;
        // Online only: freezing acts on a connected player, so no offline lookup is made.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            plugin.getMessageUtil().send(sender, "player-not-found", Map.of("player", args[0]));
            return true;
        }
        // The manager sends the messages and writes the staff log; a cancelled event changes nothing.
        if (plugin.getFreezeManager().isFrozen(target.getUniqueId())) {
            plugin.getFreezeManager().unfreeze(target, sender);
        } else {
            plugin.getFreezeManager().freeze(target, sender);
        }
        return true;
    }
}
