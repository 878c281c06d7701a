// Stand-in for the Bukkit API (org.bukkit.entity.SpectralArrow): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A spectral arrow that has been shot; not an Arrow. */
public class SpectralArrow extends Entity {

    public SpectralArrow(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public EntityType getType() {
        return EntityType.SPECTRAL_ARROW;
    }
}
