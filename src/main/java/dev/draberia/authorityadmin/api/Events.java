package dev.draberia.authorityadmin.api;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Calls the plug-in's events on the main thread. The punishment managers continue from database
 * futures on other threads, and listeners of these events expect the main thread.
 */
public final class Events {

    private Events() {}

    /**
     * Calls the event and completes with true when no listener cancelled it. The future completes
     * on the main thread, so the caller's next stage also starts there.
     */
    public static CompletableFuture<Boolean> fireCancellable(AuthorityAdmin plugin, Event event) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Runnable call = () -> {
            plugin.getServer().getPluginManager().callEvent(event);
            // Events that are not Cancellable always complete with true.
            result.complete(!(event instanceof Cancellable c && c.isCancelled()));
        };
        // On the main thread the event is called at once, and the future is already done on
        // return.
        if (Bukkit.isPrimaryThread()) call.run();
        else plugin.getServer().getScheduler().runTask(plugin, call);
        return result;
    }

    /** Calls the event on the main thread, now when already on it, else on the next tick. */
    public static void fire(AuthorityAdmin plugin, Event event) {
        // The result is dropped, so a listener cancelling here changes nothing.
        fireCancellable(plugin, event);
    }
}
