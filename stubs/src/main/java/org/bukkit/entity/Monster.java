// Stand-in for the Bukkit API (org.bukkit.entity.Monster): only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** A hostile creature: zombie, skeleton, creeper or spider here. */
public class Monster extends Creature {

    public Monster(EntityType type, Location location) {
        super(type, location);
    }
}
