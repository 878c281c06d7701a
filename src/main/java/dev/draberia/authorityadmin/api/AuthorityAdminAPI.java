package dev.draberia.authorityadmin.api;

import dev.draberia.authorityadmin.data.Punishment;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Read-only view of moderation state for other plugins, fetched from the services manager:
 * {@code getServer().getServicesManager().getRegistration(AuthorityAdminAPI.class).getProvider()}.
 * The boolean and Optional queries read in-memory caches and are cheap; the futures go to the
 * database and may complete off the main thread.
 */
public interface AuthorityAdminAPI {

    /**
     * Reads the in-memory ban cache, so it never waits on the database.
     */
    boolean isBanned(UUID uuid);

    boolean isMuted(UUID uuid);

    boolean isFrozen(UUID uuid);

    boolean isVanished(UUID uuid);

    Optional<Punishment> getActiveBan(UUID uuid);

    Optional<Punishment> getActiveMute(UUID uuid);

    /** Every punishment of the player, newest first. */
    CompletableFuture<List<Punishment>> getHistory(UUID uuid);

    /**
     * The future may complete off the main thread; return to it before touching Bukkit state.
     */
    CompletableFuture<Integer> getWarnCount(UUID uuid);
}
