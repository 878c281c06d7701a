// Stand-in for the Bukkit API (org.bukkit.entity.Slime): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A hostile bouncing mob; not a Monster. */
public class Slime extends LivingEntity {

    public Slime(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.SLIME;
    }
}
