package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /sc <message>}: sends to the staff channel, from a player or the console. */
public class StaffChatCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public StaffChatCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /sc has nothing to send; false makes Bukkit print the usage line.
        if (args.length < 1) return false;
        // No player check, so the console can send too; the words are rejoined with single spaces.
        plugin.getStaffChatService().send(sender, String.join(" ", args));
        return true;
    }
}
