/*
 * Holds a pending ban or mute before it is written. The target, staff and type are fixed, while
 * listeners may rewrite the reason and the duration. Those two fields and the cancelled flag are
 * the only mutable state, so the last value a listener sets is the one read back.
 */
package dev.draberia.authorityadmin.api.event;

import dev.draberia.authorityadmin.data.PunishmentType;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a ban or mute is stored. Listeners may cancel it or change its reason and
 * duration; the managers read both back after the call.
 */
public class PrePunishmentEvent extends Event implements Cancellable {

    /**
     * One list is shared by all instances, as Bukkit requires of each event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final CommandSender staff;
    private final UUID targetUuid;
    private final String targetName;
    private final PunishmentType type;
    /**
     * It is not final, so setReason can replace it, and the setter stores whatever value it is
     * given.
     */
    private String reason;
    /** -1 for a permanent punishment. */
    private long durationMillis;
    private boolean cancelled;

    public PrePunishmentEvent(CommandSender staff, UUID targetUuid, String targetName,
                              PunishmentType type, String reason, long durationMillis) {
        this.staff = staff;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.type = type;
        this.reason = reason;
        this.durationMillis = durationMillis;
    }

    public CommandSender getStaff() { return staff; }
    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public PunishmentType getType() { return type; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    public long getDurationMillis() { return durationMillis; }
    /**
     * The value is stored as given, with no unit conversion; for example, 7 days is 604800000
     * milliseconds, and -1 marks a permanent punishment.
     */
    public void setDurationMillis(long durationMillis) { this.durationMillis = durationMillis; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
