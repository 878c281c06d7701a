// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlot): only what this project calls.
package org.bukkit.inventory;

/** A slot an entity holds or wears an item in. */
public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
