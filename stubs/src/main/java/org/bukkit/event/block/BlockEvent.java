// Stand-in for the Bukkit API (org.bukkit.event.block.BlockEvent): only what this project calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event about one block. */
public abstract class BlockEvent extends Event {

    protected Block block;

    public BlockEvent(Block theBlock) {
        this.block = theBlock;
    }

    public final Block getBlock() {
        return block;
    }
}
