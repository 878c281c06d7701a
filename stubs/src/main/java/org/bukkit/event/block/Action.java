// Stand-in for the Bukkit API (org.bukkit.event.block.Action): only what this project calls.
package org.bukkit.event.block;

/** What kind of click a PlayerInteractEvent is. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
