package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /ban <player> [reason]}: a permanent ban through the ban manager. */
public class BanCommand implements CommandExecutor {

    private final AuthorityAdmin plugin;

    public BanCommand(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit show the command's usage text.
        if (args.length < 1) return false;
        CommandSupport.Target target = CommandSupport.findTarget(plugin, sender, args[0]);
        if (target == null) return true;
        // Words after the name form the reason; with none, the configured default is used.
        String reason = CommandSupport.reason(plugin, args, 1);
        // The manager kicks, announces, logs and syncs; false means already banned or cancelled.
        plugin.getBanManager().ban(sender, target.uuid(), target.name(), reason).thenAccept(ok ->
                CommandSupport.reply(plugin, sender, ok ? "ban.success" : "ban.already-banned",
                        Map.of("player", target.name())));
        // Returns before the ban is stored; the reply follows later from the future.
        return true;
    }
}
