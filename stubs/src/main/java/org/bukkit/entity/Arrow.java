// Stand-in for the Bukkit API (org.bukkit.entity.Arrow): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** An arrow that has been shot. */
public class Arrow extends Entity {

    public Arrow(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.ARROW;
    }
}
