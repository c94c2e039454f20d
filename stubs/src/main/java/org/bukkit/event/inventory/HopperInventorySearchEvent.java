// Stand-in for the Paper API (stubs/, see README.md): a hopper looking for the inventory it pulls
// from (SOURCE) or pushes to (DESTINATION); the inventory is null when there is none.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class HopperInventorySearchEvent extends Event {
    private final Inventory inventory;
    private final ContainerType containerType;
    private final Block block;

    public HopperInventorySearchEvent(Inventory inventory, ContainerType containerType, Block block) {
        this.inventory = inventory;
        this.containerType = containerType;
        this.block = block;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public Block getBlock() {
        return block;
    }

    public enum ContainerType {
        SOURCE,
        DESTINATION
    }
}
