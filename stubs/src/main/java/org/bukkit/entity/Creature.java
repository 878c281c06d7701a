// Stand-in for the Bukkit API (org.bukkit.entity.Creature): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A mob that walks about; monsters and animals both are creatures. */
public class Creature extends LivingEntity {

    private final EntityType type;

    public Creature(EntityType type, Location location) {
        super(UUID.randomUUID(), location);
        this.type = type;
    }

    @Override
    public EntityType getType() {
        return type;
    }
}
