// Stand-in for the Paper API (stubs/, see README.md): a block's inventory; it holds no items.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public final class Inventory {
    private final Block block;

    public Inventory(Block block) {
        this.block = block;
    }

    public InventoryHolder getHolder(boolean useSnapshot) {
        return (InventoryHolder) block.getState();
    }
}
