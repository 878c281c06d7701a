package dev.draberia.authorityadmin.listener;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/** Hands every completed block break to the mining tracker. */
public class MiningListener implements Listener {

    private final AuthorityAdmin plugin;

    public MiningListener(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /**
     * Monitor priority sees only breaks that will happen; the block is still in place here, so the
     * tracker can read its type and neighbours.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        plugin.getMiningTracker().recordBreak(event.getPlayer(), event.getBlock());
    }
}
