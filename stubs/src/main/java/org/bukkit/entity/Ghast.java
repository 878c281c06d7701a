// Stand-in for the Bukkit API (org.bukkit.entity.Ghast): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A hostile flying mob of the Nether; not a Monster. */
public class Ghast extends LivingEntity {

    public Ghast(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.GHAST;
    }
}
