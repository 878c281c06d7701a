// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only what this project calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player known by name and UUID, online or not. */
public interface OfflinePlayer {

    /** The name, or null when the server never saw this player. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();

    /** Milliseconds since the epoch of the first join, 0 if never. */
    long getFirstPlayed();

    /** Milliseconds since the epoch of the last join, 0 if never. */
    long getLastPlayed();

    boolean isOp();

    /** 0 unless set. */
    int getStatistic(Statistic statistic);

    /** 0 unless set. */
    int getStatistic(Statistic statistic, Material material);
}
