package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/** Captures free-form text from a player's chat for GUI "type here" prompts. */
public class InputManager {

    private static final int TIMEOUT_SECONDS = 30;

    public record PendingInput(String promptKey, BiConsumer<Player, String> action, BukkitTask timeoutTask) {}

    private final AuthorityAdmin plugin;
    private final Map<UUID, PendingInput> pending = new ConcurrentHashMap<>();

    public InputManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Registers a chat-capture for the player. The action's consumer receives the next chat message. */
    public void await(Player player, String promptKey, BiConsumer<Player, String> action) {
        // Only one capture per player can exist; the old prompt's timeout is cancelled so it
        // cannot later remove the new entry.
        cancelPending(player.getUniqueId());
        // 30 seconds at 20 ticks per second is a 600-tick delay; on expiry the entry is dropped
        // and the player is told only if still online.
        BukkitTask timeout = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            pending.remove(player.getUniqueId());
            if (player.isOnline()) {
                plugin.getMessageUtil().send(player, "gui.input-expired");
            }
        }, TIMEOUT_SECONDS * 20L);
        pending.put(player.getUniqueId(), new PendingInput(promptKey, action, timeout));
        plugin.getMessageUtil().send(player, promptKey);
    }

    public boolean hasPending(UUID uuid) {
        return pending.containsKey(uuid);
    }

    /** Intercepts the chat message. Returns true when consumed (caller should cancel the event). */
    public boolean processChatInput(Player player, String message) {
        // Removing first makes each prompt consume at most one message, even when chat events race
        // on async threads.
        PendingInput input = pending.remove(player.getUniqueId());
        if (input == null) {
            return false;
        }
        input.timeoutTask().cancel();
        // Typing "cancel" in any case aborts the prompt without running the action, but the
        // message is still consumed.
        if (message.equalsIgnoreCase("cancel")) {
            plugin.getMessageUtil().send(player, "gui.input-cancelled");
            return true;
        }
        // hop onto the main thread before touching Bukkit / opening inventories
        plugin.getServer().getScheduler().runTask(plugin, () -> input.action().accept(player, message));
        return true;
    }

    private void cancelPending(UUID uuid) {
        PendingInput existing = pending.remove(uuid);
        if (existing != null) {
            existing.timeoutTask().cancel();
        }
    }

    public void onPlayerQuit(UUID uuid) {
        cancelPending(uuid);
    }
}
