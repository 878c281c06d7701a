// Stand-in for the Bukkit API (org.bukkit.entity.Animals): only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** A passive creature: cow, pig, sheep or chicken here. */
public class Animals extends Creature {

    public Animals(EntityType type, Location location) {
        super(type, location);
    }
}
