package dev.draberia.authorityadmin.listener;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.util.TimeUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Chat prompts take a message first; a muted player's message is then blocked. */
public class ChatListener implements Listener {

    private final AuthorityAdmin plugin;

    public ChatListener(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        // A staff member answering a menu prompt is not chatting, even when muted.
        if (plugin.getInputManager().processChatInput(player, text)) {
            event.setCancelled(true);
            return;
        }
        Optional<Punishment> mute = plugin.getMuteManager().getMute(player.getUniqueId());
        if (mute.isEmpty()) return;
        event.setCancelled(true);
        Punishment p = mute.get();
        if (p.isPermanent()) {
            plugin.getMessageUtil().send(player, "mute.blocked",
                    Map.of("reason", p.reason(), "staff", p.staffName()));
        } else {
            plugin.getMessageUtil().send(player, "tempmute.blocked",
                    Map.of("reason", p.reason(), "staff", p.staffName(),
                           "duration", TimeUtil.formatDuration(p.remainingMillis()),
                           "expires", TimeUtil.formatDate(p.expiresAt())));
        }
    }
}
