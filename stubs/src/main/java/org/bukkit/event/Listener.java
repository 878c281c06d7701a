// Stand-in for the Bukkit API (org.bukkit.event.Listener): only what this project calls.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods are registered. */
public interface Listener {
}
