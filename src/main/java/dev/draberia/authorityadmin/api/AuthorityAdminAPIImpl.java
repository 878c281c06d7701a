/*
 * Implements the read-only moderation API by forwarding each call to one of the plugin's managers,
 * which it fetches from the plugin on every call instead of holding them. The boolean and Optional
 * answers come from the ban, mute, freeze and vanish managers. History goes to the database
 * manager and the warn count to the warn manager, and both come back as futures.
 */
package dev.draberia.authorityadmin.api;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Punishment;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Delegates every query to the manager that owns the state, so answers follow the plugin's own. */
public class AuthorityAdminAPIImpl implements AuthorityAdminAPI {

    private final AuthorityAdmin plugin;

    public AuthorityAdminAPIImpl(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isBanned(UUID uuid) {
        return plugin.getBanManager().isBanned(uuid);
    }

    @Override
    public boolean isMuted(UUID uuid) {
        return plugin.getMuteManager().isMuted(uuid);
    }

    @Override
    public boolean isFrozen(UUID uuid) {
        return plugin.getFreezeManager().isFrozen(uuid);
    }

    @Override
    public boolean isVanished(UUID uuid) {
        return plugin.getVanishManager().isVanished(uuid);
    }

    @Override
    public Optional<Punishment> getActiveBan(UUID uuid) {
        return plugin.getBanManager().getBan(uuid);
    }

    @Override
    public Optional<Punishment> getActiveMute(UUID uuid) {
        return plugin.getMuteManager().getMute(uuid);
    }

    @Override
    public CompletableFuture<List<Punishment>> getHistory(UUID uuid) {
        // History skips the punishment managers and reads the database directly, so the future may
        // complete off the main thread.
        return plugin.getDatabaseManager().getHistory(uuid);
    }

    @Override
    public CompletableFuture<Integer> getWarnCount(UUID uuid) {
        return plugin.getWarnManager().getWarnCount(uuid);
    }
}
