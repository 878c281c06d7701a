// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): only what this project calls.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
