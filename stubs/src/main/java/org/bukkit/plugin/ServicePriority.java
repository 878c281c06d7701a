// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority): only what this project calls.
package org.bukkit.plugin;

/** Ranks providers of one service; the highest is returned by lookups. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
