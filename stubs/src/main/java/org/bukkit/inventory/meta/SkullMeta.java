// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): only what this project calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.OfflinePlayer;

/** Meta of a head item, which can show a player's skin. */
public class SkullMeta extends ItemMeta {

    private OfflinePlayer owner;

    public boolean hasOwner() {
        return owner != null;
    }

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    /** Null removes the owner. */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && owner == null;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerId(), ((SkullMeta) o).ownerId());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(ownerId());
    }

    private Object ownerId() {
        return owner == null ? null : owner.getUniqueId();
    }
}
