package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.MiningStatsGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /minestats <player>}: opens the mining panel of an online or previously seen player. */
public class MineStatsCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public MineStatsCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The panel is a menu and needs a player to open for.
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        // Checked after the sender, so the console gets player-only even when no name is given.
        if (args.length < 1) return false;
        // Only names the server has seen: an unknown name would give a fresh UUID with no records.
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        // UUID and name are passed, so the panel also opens for offline players.
        plugin.getGuiManager().open(player, new MiningStatsGui(plugin, target.uuid(), target.name()));
        return true;
    }
}
