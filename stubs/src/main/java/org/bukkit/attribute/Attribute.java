// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute): only what this project calls.
package org.bukkit.attribute;

/** An entity attribute. */
public enum Attribute {
    MAX_HEALTH
}
