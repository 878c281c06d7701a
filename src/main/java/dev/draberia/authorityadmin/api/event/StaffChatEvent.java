/*
 * Lets listeners veto or rewrite a staff chat message before it goes out. The sender stays fixed,
 * while the text and the cancelled flag can change.
 */
package dev.draberia.authorityadmin.api.event;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called before a staff chat message is sent; listeners may cancel it or change the text. */
public class StaffChatEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final CommandSender sender;
    /**
     * Mutable through setMessage, so after the call it holds whatever text the last listener left.
     */
    private String message;
    private boolean cancelled;

    public StaffChatEvent(CommandSender sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public CommandSender getSender() { return sender; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
