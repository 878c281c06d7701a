package dev.draberia.authorityadmin.data;

import java.util.UUID;

/**
 * One punishment row. {@code expiresAt} is -1 for a permanent punishment; {@code active} turns false
 * when it is lifted, revoked or swept after expiry.
 */
public record Punishment(
        int id,
        UUID playerUuid,
        String playerName,
        PunishmentType type,
        String reason,
        String staffName,
        long issuedAt,
        long expiresAt,
        boolean active
) {

    public boolean isPermanent() {
        // Any negative expiry counts as permanent, not only -1.
        return expiresAt < 0;
    }

    /** True once a timed punishment has passed its expiry, whether or not the row was deactivated yet. */
    public boolean isExpired() {
        // The comparison is inclusive, so a punishment counts as expired from its expiry
        // millisecond onward.
        return !isPermanent() && System.currentTimeMillis() >= expiresAt;
    }

    public boolean isCurrentlyActive() {
        return active && !isExpired();
    }

    /** Milliseconds left, never below zero; -1 for a permanent punishment. */
    public long remainingMillis() {
        // For example, expiry at 10,000 with the clock at 12,000 gives 0, not -2,000.
        return isPermanent() ? -1 : Math.max(0, expiresAt - System.currentTimeMillis());
    }
}
