package dev.draberia.authorityadmin.util;

import org.bukkit.inventory.ItemStack;

/** Turns stored item bytes back into items. */
public final class ItemSerializer {

    private ItemSerializer() {
    }

    /**
     * Returns null when the bytes cannot be read (corrupt, or written by an incompatible server
     * version), so the caller can show the entry as unrestorable instead of failing.
     */
    public static ItemStack deserialize(byte[] data) {
        try {
            return ItemStack.deserializeBytes(data);
        } catch (Exception e) {
            return null;
        }
    }
}
