// Stand-in for the Bukkit API (org.bukkit.GameMode): only what this project calls.
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
