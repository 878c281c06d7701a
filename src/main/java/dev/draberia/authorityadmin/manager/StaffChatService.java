package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.api.event.StaffChatEvent;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends staff chat messages: fires a cancellable StaffChatEvent, then
 * broadcasts the message to everyone with the staff chat permission.
 */
public class StaffChatService {

    private final AuthorityAdmin plugin;

    public StaffChatService(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Broadcasts {@code message} as coming from {@code sender} (player or console). */
    public void send(CommandSender sender, String message) {
        StaffChatEvent event = new StaffChatEvent(sender, message);
        plugin.getServer().getPluginManager().callEvent(event);
        // Listeners may cancel the message. When that happens nothing is broadcast.
        if (event.isCancelled()) return;

        // Every sender that is not a player, such as the console or a command block, is shown as
        // "Console".
        String senderName = (sender instanceof Player p) ? p.getName() : "Console";
        String messageKey = (sender instanceof Player) ? "staffchat.format" : "staffchat.console-format";
        // The message is read from the event, so edits made by listeners are what gets broadcast.
        plugin.getMessageUtil().broadcastToPermission(
                "authorityadmin.staffchat", messageKey,
                Map.of("player", senderName, "message", event.getMessage()));
    }
}
