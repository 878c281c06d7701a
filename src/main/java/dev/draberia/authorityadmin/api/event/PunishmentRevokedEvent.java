/*
 * Reports, after the fact, that punishments of one player were lifted. It names the target by UUID
 * and name and gives the type, the staff name and how many rows changed. It cannot be cancelled,
 * because the revocation has already happened when it is fired.
 */
package dev.draberia.authorityadmin.api.event;

import dev.draberia.authorityadmin.data.PunishmentType;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called after one or more punishments of a player were lifted. */
public class PunishmentRevokedEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID targetUuid;
    private final String targetName;
    private final PunishmentType type;
    /**
     * This is a name string rather than a CommandSender; the revoke command passes Console when
     * the console revokes.
     */
    private final String staffName;
    /** How many punishment rows were deactivated. */
    private final int count;

    public PunishmentRevokedEvent(UUID targetUuid, String targetName, PunishmentType type,
                                  String staffName, int count) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.type = type;
        this.staffName = staffName;
        // RevokeCommand always passes 1, since it lifts a single row by id.
        this.count = count;
    }

    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public PunishmentType getType() { return type; }
    public String getStaffName() { return staffName; }
    public int getCount() { return count; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
