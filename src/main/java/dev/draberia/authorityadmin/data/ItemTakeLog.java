/*
 * Record of one logged item removal from a player: who lost it and who removed it, the material
 * and amount, the stored item bytes, the time, whether it was restored, and its batch id.
 */
package dev.draberia.authorityadmin.data;

import java.util.UUID;

public record ItemTakeLog(
        int id,
        UUID playerUuid,
        String playerName,
        String staffName,
        String material,
        int amount,
        String action,   // DELETED, STOLEN, CLEARED
        byte[] itemData,
        long timestamp,
        boolean restored,
        long batchId
) {}
