// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): only what this project calls.
package org.bukkit.entity;

/** The kinds of entity the stand-in world holds. */
public enum EntityType {
    PLAYER,
    ZOMBIE,
    SKELETON,
    CREEPER,
    SPIDER,
    COW,
    PIG,
    SHEEP,
    CHICKEN,
    PHANTOM,
    SLIME,
    GHAST,
    ITEM,
    ARROW,
    SPECTRAL_ARROW,
    UNKNOWN
}
