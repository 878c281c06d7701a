package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.MiningStatsGui;

import java.util.Map;

import org.bukkit.OfflinePlayer;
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
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "player-only");
            return true;
        }
        if (args.length < 1) return false;
        // Only names the server has seen: an unknown name would give a fresh UUID with no records.
        OfflinePlayer target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) target = plugin.getServer().getOfflinePlayerIfCached(args[0]);
        if (target == null) {
            plugin.getMessageUtil().send(sender, "player-not-found", Map.of("player", args[0]));
            return true;
        }
        String name = target.getName() != null ? target.getName() : args[0];
        plugin.getGuiManager().open(player, new MiningStatsGui(plugin, target.getUniqueId(), name));
        return true;
    }
}
