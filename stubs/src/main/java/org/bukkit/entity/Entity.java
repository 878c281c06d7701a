// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** Something in a world with an id and a position. */
public class Entity {

    private final UUID uuid;
    private Location location;
    private boolean removed;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return EntityType.UNKNOWN;
    }

    /** The type in words, e.g. "Spectral Arrow". */
    public String getName() {
        StringBuilder sb = new StringBuilder();
        for (String word : getType().name().toLowerCase().split("_")) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** @return a copy; changing it does not move the entity */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, into the target's world when that differs. */
    public boolean teleport(Location target) {
        World from = location.getWorld();
        World to = target.getWorld();
        if (!removed && from != to) {
            if (from != null) from.removeEntity(this);
            if (to != null) to.addEntity(this);
        }
        this.location = target.clone();
        // True even after remove(); Bukkit returns false for a removed entity.
        return true;
    }

    /** Takes the entity out of its world for good. */
    public void remove() {
        removed = true;
        if (location.getWorld() != null) location.getWorld().removeEntity(this);
    }

    public boolean isValid() {
        return !removed;
    }
}
