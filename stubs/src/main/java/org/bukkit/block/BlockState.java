// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    /** Writes the snapshot back to its block; a plain state holds nothing to write. */
    public boolean update(boolean force, boolean applyPhysics) {
        return true;
    }
}
