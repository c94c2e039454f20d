/*
 * Defers hopper post-transfer cooldowns to the next server tick, keeping one entry per block and
 * capping how many requests each chunk may add between flushes. queue reserves a chunk slot,
 * stores the longest requested cooldown and keeps at most one flush task outstanding. The flush
 * resets the chunk counts, empties the pending map and applies each cooldown through
 * CooldownService. applyNow skips the queue and drops any pending entry it supersedes. refresh
 * must run before any cooldown is applied, since both paths call the CooldownService instance.
 */
package com.alderix.limit;

import com.alderix.AldeRix;
import com.alderix.config.PluginConfig;
import com.alderix.model.ChunkKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitTask;

/**
 * Defers hopper cooldowns to a scheduled task, capping how many hoppers per chunk are queued between flushes.
 */
public final class HopperCooldownQueue {

    private final AldeRix plugin;

    private CooldownService cooldownService;
    private PluginConfig config;

    /**
     * Keyed by block, so one hopper has at most one pending entry; a flush removes entries one by
     * one as it applies them.
     */
    private final Map<BlockKey, PendingHopper> pending = new HashMap<>();
    private final Map<ChunkKey, Integer> chunkCountThisTick = new HashMap<>();

    /**
     * True from scheduling until the task starts, so a burst of queue calls produces a single
     * task.
     */
    private boolean flushScheduled;
    private BukkitTask flushTask;

    public HopperCooldownQueue(AldeRix plugin) {
        this.plugin = plugin;
    }

    public void refresh(PluginConfig config, CooldownService cooldownService) {
        this.config = config;
        this.cooldownService = cooldownService;
    }

    public void queue(Block hopperBlock, int hopperCooldownTicks) {
        if (hopperBlock.getWorld() == null || hopperCooldownTicks <= 0) {
            return;
        }
        // A refused slot drops the request for good. Every accepted call uses a slot, even one
        // that only merges into an existing entry for the same block.
        if (!reserveChunkSlot(hopperBlock)) {
            return;
        }

        BlockKey key = BlockKey.of(hopperBlock);
        // Two requests for one block before a flush keep the longer cooldown, e.g. 8 then 4 leaves
        // 8.
        pending.merge(key, new PendingHopper(key, hopperCooldownTicks), (a, b) -> new PendingHopper(
                key, Math.max(a.cooldownTicks(), b.cooldownTicks())));
        scheduleFlush();
    }

    /**
     * Applies the cooldown immediately, dropping the pending entry for the same block once applied.
     */
    public boolean applyNow(Block hopperBlock, int hopperCooldownTicks) {
        if (hopperBlock.getWorld() == null || hopperCooldownTicks <= 0) {
            return false;
        }

        // The pending entry is dropped only once applied: a hopper receiving before its cooldown
        // runs, as one pulling after its search does, still gets it at the next flush.
        if (!CooldownService.applyHopperPostTransferCooldown(hopperBlock, hopperCooldownTicks)) {
            return false;
        }
        pending.remove(BlockKey.of(hopperBlock));
        cooldownService.recordHopperReceive(hopperBlock.getLocation());
        logApplied(hopperBlock, hopperCooldownTicks);
        return true;
    }

    public int pendingCount() {
        return pending.size();
    }

    public void clear() {
        pending.clear();
        chunkCountThisTick.clear();
        flushScheduled = false;
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    private void scheduleFlush() {
        if (flushScheduled) {
            return;
        }
        flushScheduled = true;
        // runTask runs this on the next server tick. The flag and handle are reset before
        // flushing, so a later queue call schedules a new task instead of being skipped.
        flushTask = plugin.getServer().getScheduler().runTask(plugin, () -> {
            flushScheduled = false;
            flushTask = null;
            flushPending();
        });
    }

    private void flushPending() {
        // Chunk counts cover the time since the last flush rather than a game tick as such.
        // Resetting them here opens fresh slots even when nothing is pending.
        chunkCountThisTick.clear();
        if (pending.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<BlockKey, PendingHopper>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            PendingHopper hopper = it.next().getValue();
            // Each entry is removed before it is checked, so one whose world is unloaded, whose
            // block is no longer a hopper or whose cooldown fails to apply is discarded, not
            // retried.
            it.remove();

            BlockKey key = hopper.key();
            World world = plugin.getServer().getWorld(key.worldId());
            if (world == null) {
                continue;
            }
            Block block = world.getBlockAt(key.x(), key.y(), key.z());
            if (block.getType() != Material.HOPPER) {
                continue;
            }
            if (!CooldownService.applyHopperPostTransferCooldown(block, hopper.cooldownTicks())) {
                continue;
            }
            cooldownService.recordHopperReceive(block.getLocation());
            logApplied(block, hopper.cooldownTicks());
        }
    }

    private boolean reserveChunkSlot(Block block) {
        // A missing config or a cap of zero or less means no cap. With a cap of 2, the first two
        // calls in a chunk pass and the third returns false until the next flush.
        int max = config == null ? 0 : config.maxHoppersPerChunkPerTick();
        if (max <= 0) {
            return true;
        }
        ChunkKey chunkKey = ChunkKey.of(block.getChunk());
        int current = chunkCountThisTick.getOrDefault(chunkKey, 0);
        if (current >= max) {
            return false;
        }
        chunkCountThisTick.put(chunkKey, current + 1);
        return true;
    }

    private void logApplied(Block hopperBlock, int hopperCooldownTicks) {
        if (config != null && config.debug()) {
            plugin.debug(
                    "cooldown: hopper received @ "
                            + hopperBlock.getX()
                            + ","
                            + hopperBlock.getY()
                            + ","
                            + hopperBlock.getZ()
                            + " cooldown_ticks="
                            + hopperCooldownTicks);
        }
    }

    /**
     * Identifies a block by world UUID and coordinates, so distinct Block objects for the same
     * position produce equal keys.
     */
    public record BlockKey(UUID worldId, int x, int y, int z) {
        static BlockKey of(Block block) {
            return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        }
    }

    private record PendingHopper(BlockKey key, int cooldownTicks) {}
}
