/*
 * Announces a punishment that is already stored and applied. It is not cancellable, so listeners
 * can only react to the Punishment it carries.
 */
package dev.draberia.authorityadmin.api.event;

import dev.draberia.authorityadmin.data.Punishment;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called after a punishment has been stored and applied. */
public class PunishmentIssuedEvent extends Event {

    /**
     * Shared by all instances, as Bukkit requires of each event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Punishment punishment;

    public PunishmentIssuedEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() { return punishment; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
