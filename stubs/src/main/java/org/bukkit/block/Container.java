// Stand-in for the Paper API (stubs/, see README.md): the state of a block with an inventory
// (chest, dispenser, dropper, hopper).
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder, Nameable {

    public Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return getBlock().inventory();
    }

    /** Stand-in blocks are never named. */
    @Override
    public String getCustomName() {
        return null;
    }
}
