// Stand-in for the Bukkit API (org.bukkit.event.EventPriority): only what this project calls.
package org.bukkit.event;

/** Handlers run in this order, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
