// Stand-in for the Bukkit API (org.bukkit.entity.Phantom): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A hostile flying mob; not a Monster. */
public class Phantom extends LivingEntity {

    public Phantom(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.PHANTOM;
    }
}
