// Stand-in for the Bukkit API (org.bukkit.Statistic): only what this project calls.
package org.bukkit;

/** A per-player statistic kept by the server. */
public enum Statistic {
    DEATHS,
    FISH_CAUGHT,
    JUMP,
    LEAVE_GAME,
    MOB_KILLS,
    PLAYER_KILLS,
    PLAY_ONE_MINUTE,
    SPRINT_ONE_CM,
    SWIM_ONE_CM,
    USE_ITEM,
    WALK_ONE_CM
}
