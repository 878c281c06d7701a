/*
 * Carries one freeze or unfreeze request to listeners: the target player, the staff sender who
 * asked, and which way the change goes. It is cancellable, and the flag starts false, so a
 * listener can veto the change.
 */
package dev.draberia.authorityadmin.api.event;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called before a player is frozen ({@code freeze} true) or unfrozen; cancelling keeps the state. */
public class PlayerFreezeEvent extends Event implements Cancellable {

    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player target;
    private final CommandSender staff;
    private final boolean freeze;
    private boolean cancelled;

    public PlayerFreezeEvent(Player target, CommandSender staff, boolean freeze) {
        this.target = target;
        this.staff = staff;
        this.freeze = freeze;
    }

    public Player getTarget() { return target; }
    public CommandSender getStaff() { return staff; }
    /**
     * True for a freeze request, false for an unfreeze.
     */
    public boolean isFreeze() { return freeze; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
