/*
 * Opens the staff log GUI for the calling player through the GUI manager, and a console sender
 * gets the player-only message instead. When a first argument is present it goes to the filtering
 * StaffLogGui constructor, and any further arguments are ignored.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.StaffLogGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /stafflog [staff]}: opens the staff log, filtered to one staff member when named. */
public class StaffLogCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public StaffLogCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true after the message stops Bukkit from also printing the usage text.
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        plugin.getGuiManager().open(player,
                args.length > 0 ? new StaffLogGui(plugin, args[0]) : new StaffLogGui(plugin));
        return true;
    }
}
