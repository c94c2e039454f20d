package com.alderix.model;

import org.bukkit.Chunk;

/**
 * Identifies a chunk by world name and chunk coordinates; used as a map key.
 */
public record ChunkKey(String world, int chunkX, int chunkZ) {

    public static ChunkKey of(Chunk chunk) {
        return new ChunkKey(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());
    }

    /**
     * Example: "world chunk 3, -2".
     */
    public static String formatDisplay(ChunkKey key) {
        return key.world() + " chunk " + key.chunkX() + ", " + key.chunkZ();
    }
}
