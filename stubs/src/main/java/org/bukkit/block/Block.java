// Stand-in for the Paper API (stubs/, see README.md): one position of a stand-in world, with the
// hopper transfer cooldown and the inventory that the world keeps for it.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Inventory inventory;
    private int transferCooldown;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** Replaces the block: a new, empty inventory for any block but air, and no cooldown. */
    public void setType(Material type) {
        this.type = type;
        this.inventory = type == Material.AIR ? null : new Inventory(this);
        this.transferCooldown = 0;
    }

    /** A snapshot of the block; a hopper's changes reach the world through its update(). */
    public BlockState getState() {
        return switch (type) {
            case HOPPER -> new Hopper(this);
            case DROPPER -> new Dropper(this);
            case AIR -> new BlockState(this);
            default -> new Container(this);
        };
    }

    /** The block's inventory, or null for air. */
    public Inventory inventory() {
        return inventory;
    }

    public int transferCooldown() {
        return transferCooldown;
    }

    public void transferCooldown(int ticks) {
        transferCooldown = ticks;
    }

    public World getWorld() {
        return world;
    }

    public Chunk getChunk() {
        return getLocation().getChunk();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return type + " at " + world.getName() + " " + x + " " + y + " " + z;
    }
}
