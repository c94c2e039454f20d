// Stand-in for the Paper API (stubs/, see README.md): a world of blocks held by coordinates; no
// terrain, no physics.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class World {
    private final String name;
    private final UUID uid;
    private final Map<Position, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    /** Every position has a block; one never placed is air. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Position(x, y, z), p -> new Block(this, x, y, z));
    }

    /** Online players in this world whose distance on each axis is within the given one. */
    public Collection<Player> getNearbyPlayers(Location location, double x, double y, double z) {
        return Bukkit.getServer().getOnlinePlayers().stream()
                .filter(p -> p.getLocation().getWorld() == this
                        && Math.abs(p.getLocation().getX() - location.getX()) <= x
                        && Math.abs(p.getLocation().getY() - location.getY()) <= y
                        && Math.abs(p.getLocation().getZ() - location.getZ()) <= z)
                .toList();
    }

    /** One game tick: each running hopper transfer cooldown goes down by one. */
    void tick() {
        for (Block block : blocks.values()) {
            if (block.transferCooldown() > 0) {
                block.transferCooldown(block.transferCooldown() - 1);
            }
        }
    }

    private record Position(int x, int y, int z) {
    }
}
