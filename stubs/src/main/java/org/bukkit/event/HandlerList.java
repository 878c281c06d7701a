// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): only what this project calls.
package org.bukkit.event;

/**
 * Kept so events can declare their handler list as in Bukkit; the stand-in's plugin manager finds
 * handlers by their parameter type instead.
 */
public class HandlerList {
}
