package dev.draberia.authorityadmin.data;

/**
 * One staff-log row; {@code targetName} and {@code details} may be null.
 */
public record StaffLogEntry(
        int id,
        String staffName,
        String action,
        String targetName,
        String details,
        String serverId,
        long timestamp
) {}
