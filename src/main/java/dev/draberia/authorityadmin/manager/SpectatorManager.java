/*
 * Puts a staff member into a flying adventure-mode state together with vanish and admin mode, and
 * undoes it later. The previous map is both the saved state and the on/off flag: enable records
 * game mode, location and flight before changing anything. disable removes that record, restores
 * it, then switches off vanish, ore vision and admin mode. Entries are kept when a player leaves,
 * so restoreOnJoin can undo the mode when they return.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Staff spectator mode: adventure game mode with flight, combined with vanish
 * and admin mode. The player's previous game mode, location and flight state
 * are recorded so toggling off can restore them.
 */
public class SpectatorManager {

    /**
     * Snapshot taken at enable; the location is cloned so later movement does not alter it.
     */
    private record PreviousState(GameMode gameMode, Location location,
                                 boolean allowFlight, boolean flying) {}

    private final AuthorityAdmin plugin;
    private final Map<UUID, PreviousState> previous = new ConcurrentHashMap<>();

    public SpectatorManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isSpectating(UUID uuid) {
        return previous.containsKey(uuid);
    }

    public void toggle(Player player) {
        if (isSpectating(player.getUniqueId())) {
            disable(player, true);
        } else {
            enable(player);
        }
    }

    public void enable(Player player) {
        // A second enable would overwrite the saved state with the spectator state, so it is
        // ignored.
        if (isSpectating(player.getUniqueId())) return;

        previous.put(player.getUniqueId(), new PreviousState(
                player.getGameMode(),
                player.getLocation().clone(),
                player.getAllowFlight(),
                player.isFlying()));

        player.setGameMode(GameMode.ADVENTURE);
        player.setAllowFlight(true);
        player.setFlying(true);

        // Vanish and admin mode are switched on only when they are not already on, so an existing
        // state is left as it is.
        if (!plugin.getVanishManager().isVanished(player.getUniqueId())) {
            plugin.getVanishManager().vanish(player);
        }
        if (!plugin.getAdminModeManager().isAdminMode(player.getUniqueId())) {
            plugin.getAdminModeManager().enable(player);
        }

        plugin.getMessageUtil().send(player, "spectator.enabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.SPECTATOR, null, "Entered spectator mode");
    }

    public void disable(Player player, boolean teleportBack) {
        // Removing first makes any repeated call return early.
        PreviousState state = previous.remove(player.getUniqueId());
        if (state == null) return;

        player.setGameMode(state.gameMode());
        player.setAllowFlight(state.allowFlight());
        // Flying is turned back on only when flight is also allowed.
        player.setFlying(state.flying() && state.allowFlight());

        // The teleport is skipped when the caller passes false and when the saved world is no
        // longer loaded.
        if (teleportBack && state.location() != null && state.location().isWorldLoaded()) {
            player.teleport(state.location());
        }

        // These are switched off whenever they are active, even if they were already on before
        // spectator mode was entered.
        if (plugin.getVanishManager().isVanished(player.getUniqueId())) {
            plugin.getVanishManager().unvanish(player);
        }
        if (plugin.getOreVisionManager().isActive(player.getUniqueId())) {
            plugin.getOreVisionManager().disable(player);
        }
        if (plugin.getAdminModeManager().isAdminMode(player.getUniqueId())) {
            plugin.getAdminModeManager().disable(player);
        }

        plugin.getMessageUtil().send(player, "spectator.disabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.SPECTATOR, null, "Left spectator mode");
    }

    public void restoreOnJoin(Player player) {
        if (!isSpectating(player.getUniqueId())) return;
        // Passes false so the returning player stays where they joined.
        disable(player, false);
        plugin.getMessageUtil().send(player, "spectator.restored");
    }

    public void disableAll() {
        // Offline spectators are only forgotten; their saved state is never applied.
        for (UUID uuid : Set.copyOf(previous.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                disable(player, false);
            } else {
                previous.remove(uuid);
            }
        }
    }

    public Set<UUID> getSpectators() {
        return Collections.unmodifiableSet(previous.keySet());
    }

    /**
     * Only online spectators appear, and the result is a new map each call.
     */
    public Map<UUID, String> getSpectatorNames() {
        Map<UUID, String> out = new HashMap<>();
        for (UUID uuid : previous.keySet()) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) out.put(uuid, player.getName());
        }
        return out;
    }
}
