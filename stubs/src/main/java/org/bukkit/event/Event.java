// Stand-in for the Bukkit API (org.bukkit.event.Event): only what this project calls.
package org.bukkit.event;

/** Base of every event; an asynchronous event is called off the main thread. */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
