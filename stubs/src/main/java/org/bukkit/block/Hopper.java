// Stand-in for the Paper API (stubs/, see README.md): a hopper's state, with a snapshot of its
// transfer cooldown.
package org.bukkit.block;

import org.bukkit.Material;

public class Hopper extends Container {
    private int transferCooldown;

    public Hopper(Block block) {
        super(block);
        transferCooldown = block.transferCooldown();
    }

    public int getTransferCooldown() {
        return transferCooldown;
    }

    public void setTransferCooldown(int ticks) {
        transferCooldown = ticks;
    }

    /** Without force, a block that is no longer a hopper is left as it is. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && getBlock().getType() != Material.HOPPER) {
            return false;
        }
        getBlock().transferCooldown(transferCooldown);
        return true;
    }
}
