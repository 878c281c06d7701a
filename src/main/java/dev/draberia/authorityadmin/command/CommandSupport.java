package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Lookups and replies shared by the commands. */
final class CommandSupport {

    /** A punishment target: an online player, or one the server has seen before. */
    record Target(UUID uuid, String name) {}

    private CommandSupport() {}

    /**
     * Finds an online player by exact name, else a player who joined before and has left. Sends
     * player-not-found and returns null when the server never saw the name.
     */
    static Target findTarget(AuthorityAdmin plugin, CommandSender sender, String name) {
        Player online = plugin.getServer().getPlayerExact(name);
        // Records take the player's own name, not the typed text.
        if (online != null) return new Target(online.getUniqueId(), online.getName());
        // Cache-only lookup: an unseen name never creates a new offline profile.
        OfflinePlayer cached = plugin.getServer().getOfflinePlayerIfCached(name);
        if (cached != null) {
            // A cached profile can lack a name; the typed one fills in.
            return new Target(cached.getUniqueId(), cached.getName() != null ? cached.getName() : name);
        }
        plugin.getMessageUtil().send(sender, "player-not-found", Map.of("player", name));
        return null;
    }

    /** The name stored with a punishment, as the managers write it. */
    static String staffName(CommandSender sender) {
        // Every non-player sender, command blocks included, is stored as Console.
        return sender instanceof Player p ? p.getName() : "Console";
    }

    /** The words from index {@code from} on, or the configured default reason when there are none. */
    static String reason(AuthorityAdmin plugin, String[] args, int from) {
        if (args.length <= from) {
            return plugin.getConfig().getString("settings.default-reason", "No reason provided");
        }
        // Example: args [Steve, spam, in, chat] with from 1 gives "spam in chat".
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    /** Parses a typed duration such as 7d; sends invalid-duration and returns -1 when it is not one. */
    static long duration(AuthorityAdmin plugin, CommandSender sender, String text) {
        try {
            return TimeUtil.parseDuration(text);
        } catch (IllegalArgumentException e) {
            plugin.getMessageUtil().send(sender, "invalid-duration");
            // -1 also marks a permanent punishment, so callers must stop on it rather than pass it
            // on.
            return -1;
        }
    }

    /** Sends a message on the main thread; database futures complete off it. */
    static void reply(AuthorityAdmin plugin, CommandSender sender, String key, Map<String, String> placeholders) {
        // Always scheduled, even from the main thread, so the message goes out on a later tick.
        plugin.getServer().getScheduler().runTask(plugin,
                () -> plugin.getMessageUtil().send(sender, key, placeholders));
    }
}
