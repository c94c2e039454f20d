/*
 * Enforces a per-block dropper output cooldown and keeps per-chunk sliding-window counts, plus
 * lifetime totals, of hopper and dropper receives and cooldown hits. onDropperReceived pushes a
 * dropper's allowed-after time forward, and isDropperOutputOnCooldown compares against it. The
 * record methods feed chunkCounters and totals through the private record. serverStatus,
 * chunkActivity and topChunks read those counters over StatsConstants.WINDOW_MS. Apart from clear,
 * only pruneExpired drops elapsed cooldowns and idle chunks, so it has to be called periodically.
 */
package com.alderix.limit;

import com.alderix.config.StatsConstants;
import com.alderix.model.ChunkKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;

public final class CooldownService {

    /**
     * scanned is how many chunks were examined, at most TOP_SCAN_LIMIT; truncated says the scan
     * stopped before covering every tracked chunk.
     */
    public record TopChunksResult(List<ChunkActivity> entries, int scanned, boolean truncated) {
    }

    public record ChunkActivity(
            ChunkKey chunk,
            int receives,
            int outputCooldown,
            int inputCooldown,
            int hopperReceives,
            int dropperReceives
    ) {
        /**
         * Short forms for callers that don't split receives by source; the omitted fields become
         * 0.
         */
        public ChunkActivity(ChunkKey chunk, int receives, int outputCooldown) {
            this(chunk, receives, outputCooldown, 0, 0, 0);
        }

        public ChunkActivity(ChunkKey chunk, int receives, int outputCooldown, int inputCooldown) {
            this(chunk, receives, outputCooldown, inputCooldown, 0, 0);
        }
    }

    public record ServerStatus(
            int hopperReceivesInWindow,
            int dropperReceivesInWindow,
            int outputCooldownInWindow,
            int inputCooldownInWindow,
            long hopperReceivesTotal,
            long dropperReceivesTotal,
            long outputCooldownTotal,
            long inputCooldownTotal,
            int trackedChunks
    ) {
        public static ServerStatus disabled() {
            return new ServerStatus(0, 0, 0, 0, 0L, 0L, 0L, 0L, 0);
        }

        public int receivesInWindow() {
            return hopperReceivesInWindow + dropperReceivesInWindow;
        }

        public long receivesTotal() {
            return hopperReceivesTotal + dropperReceivesTotal;
        }

        public boolean hasActivity() {
            return receivesInWindow() > 0
                    || outputCooldownInWindow > 0
                    || inputCooldownInWindow > 0;
        }
    }

    /**
     * Keyed by blockKey; the value is the epoch-millisecond time from which that dropper may
     * output again.
     */
    private final Map<Long, Long> dropperOutputAllowedAfterMs = new HashMap<>();
    private final Map<ChunkKey, CooldownChunkCounter> chunkCounters = new HashMap<>();
    /**
     * Lifetime counts per metric since the last clear, independent of the window.
     */
    private final Map<CooldownMetric, Long> totals = new HashMap<>();
    private boolean statsEnabled = true;

    /**
     * Turning stats off stops new recording and makes the reports empty, but keeps the counters
     * already collected.
     */
    public void reconfigure(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public boolean statsEnabled() {
        return statsEnabled;
    }

    public boolean isDropperOutputOnCooldown(Location location, long nowMillis) {
        Long allowedAfter = dropperOutputAllowedAfterMs.get(blockKey(location));
        // A block with no entry, or whose time has already passed, is free to output.
        return allowedAfter != null && nowMillis < allowedAfter;
    }

    public void onDropperReceived(Location location, int cooldownTicks, long nowMillis) {
        if (location.getWorld() == null || cooldownTicks <= 0) {
            return;
        }

        // Ticks are converted at 50 ms each, so 8 ticks give 400 ms.
        long delayMs = cooldownTicks * 50L;
        long key = blockKey(location);
        // Math::max keeps the later deadline: if 900 ms are still pending, a new 400 ms cooldown
        // does not shorten it.
        dropperOutputAllowedAfterMs.merge(key, nowMillis + delayMs, Math::max);
        // The cooldown above is stored even with stats off, because only record checks
        // statsEnabled.
        record(CooldownMetric.DROPPER_RECEIVE, location, nowMillis);
    }

    /**
     * These use the wall clock, while onDropperReceived takes the caller's nowMillis, so callers
     * must pass epoch milliseconds for both to agree.
     */
    public void recordHopperReceive(Location location) {
        record(CooldownMetric.HOPPER_RECEIVE, location, System.currentTimeMillis());
    }

    public void recordDropperOutputCooldown(Location location) {
        record(CooldownMetric.DROPPER_OUTPUT_COOLDOWN, location, System.currentTimeMillis());
    }

    public void recordDropperInputCooldown(Location location) {
        record(CooldownMetric.DROPPER_INPUT_COOLDOWN, location, System.currentTimeMillis());
    }

    /**
     * Raises a hopper's running transfer cooldown to at least the given number of ticks.
     *
     * @return true if the hopper's cooldown was changed
     */
    public static boolean applyHopperPostTransferCooldown(Block block, int cooldownTicks) {
        // getState returns a block-state snapshot, so the new cooldown only takes effect through
        // the update call below.
        if (cooldownTicks <= 0 || !(block.getState() instanceof Hopper hopper)) {
            return false;
        }

        int current = hopper.getTransferCooldown();
        // A hopper that is not already cooling down is left alone; this only extends a cooldown
        // and never starts one.
        if (current <= 0) {
            return false;
        }

        // Example: current 8 and requested 20 sets 20 and returns true; current 24 and requested
        // 20 keeps 24 and returns false.
        int applied = Math.max(current, cooldownTicks);
        if (applied == current) {
            return false;
        }

        hopper.setTransferCooldown(applied);
        // Writes the snapshot back without forcing a type change and without applying physics.
        hopper.update(false, false);
        return true;
    }

    public int pruneExpired(long nowMillis) {
        int removed = 0;
        Iterator<Map.Entry<Long, Long>> iterator = dropperOutputAllowedAfterMs.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() <= nowMillis) {
                iterator.remove();
                removed++;
            }
        }
        // The result counts expired dropper entries plus the idle chunks removed.
        return removed + cleanupIdle(nowMillis);
    }

    public void clear() {
        dropperOutputAllowedAfterMs.clear();
        chunkCounters.clear();
        totals.clear();
    }

    public ServerStatus serverStatus(long nowMillis) {
        if (!statsEnabled) {
            return ServerStatus.disabled();
        }

        int hopperReceivesInWindow = 0;
        int dropperReceivesInWindow = 0;
        int outputCooldownInWindow = 0;
        int inputCooldownInWindow = 0;

        // Each total sums that metric's window count across every tracked chunk.
        for (CooldownChunkCounter counter : chunkCounters.values()) {
            hopperReceivesInWindow += counter.count(CooldownMetric.HOPPER_RECEIVE, nowMillis, StatsConstants.WINDOW_MS);
            dropperReceivesInWindow += counter.count(CooldownMetric.DROPPER_RECEIVE, nowMillis, StatsConstants.WINDOW_MS);
            outputCooldownInWindow += counter.count(CooldownMetric.DROPPER_OUTPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS);
            inputCooldownInWindow += counter.count(CooldownMetric.DROPPER_INPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS);
        }

        return new ServerStatus(
                hopperReceivesInWindow,
                dropperReceivesInWindow,
                outputCooldownInWindow,
                inputCooldownInWindow,
                totalOf(CooldownMetric.HOPPER_RECEIVE),
                totalOf(CooldownMetric.DROPPER_RECEIVE),
                totalOf(CooldownMetric.DROPPER_OUTPUT_COOLDOWN),
                totalOf(CooldownMetric.DROPPER_INPUT_COOLDOWN),
                chunkCounters.size()
        );
    }

    public ChunkActivity chunkActivity(ChunkKey key, long nowMillis) {
        if (!statsEnabled) {
            // null covers both stats being off and a chunk with no recorded events.
            return null;
        }
        CooldownChunkCounter counter = chunkCounters.get(key);
        if (counter == null) {
            return null;
        }

        return new ChunkActivity(
                key,
                counter.receivesInWindow(nowMillis, StatsConstants.WINDOW_MS),
                counter.count(CooldownMetric.DROPPER_OUTPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS),
                counter.count(CooldownMetric.DROPPER_INPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS),
                counter.count(CooldownMetric.HOPPER_RECEIVE, nowMillis, StatsConstants.WINDOW_MS),
                counter.count(CooldownMetric.DROPPER_RECEIVE, nowMillis, StatsConstants.WINDOW_MS)
        );
    }

    public TopChunksResult topChunks(int limit, long nowMillis) {
        if (!statsEnabled) {
            return new TopChunksResult(List.of(), 0, false);
        }

        // Caps work per call at TOP_SCAN_LIMIT. HashMap order decides which chunks are skipped when
        // the cap is hit.

        List<ChunkActivity> candidates = new ArrayList<>();
        int scanned = 0;
        boolean truncated = false;

        for (Map.Entry<ChunkKey, CooldownChunkCounter> entry : chunkCounters.entrySet()) {
            scanned++;
            // scanned reaches TOP_SCAN_LIMIT + 1 before breaking, so the result clamps it back.
            if (scanned > StatsConstants.TOP_SCAN_LIMIT) {
                truncated = true;
                break;
            }

            CooldownChunkCounter counter = entry.getValue();
            int receives = counter.receivesInWindow(nowMillis, StatsConstants.WINDOW_MS);
            int outputCooldown = counter.count(CooldownMetric.DROPPER_OUTPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS);
            int inputCooldown = counter.count(CooldownMetric.DROPPER_INPUT_COOLDOWN, nowMillis, StatsConstants.WINDOW_MS);
            // Chunks with nothing in the window are skipped here but still count toward scanned.
            if (receives <= 0 && outputCooldown <= 0 && inputCooldown <= 0) {
                continue;
            }

            candidates.add(new ChunkActivity(entry.getKey(), receives, outputCooldown, inputCooldown));
        }

        // reversed() applies to the whole comparator, so chunks rank by receives descending, with
        // ties broken by outputCooldown descending; inputCooldown does not affect the order.
        // Stream.limit throws if limit is negative.
        List<ChunkActivity> ranked = candidates.stream()
                .sorted(Comparator.comparingInt(ChunkActivity::receives)
                        .thenComparingInt(ChunkActivity::outputCooldown).reversed())
                .limit(limit)
                .collect(Collectors.toList());

        return new TopChunksResult(ranked, Math.min(scanned, StatsConstants.TOP_SCAN_LIMIT), truncated);
    }

    private void record(CooldownMetric metric, Location location, long nowMillis) {
        // With stats off, or without a world, the event touches no map.
        if (!statsEnabled || location.getWorld() == null) {
            return;
        }

        ChunkKey chunkKey = ChunkKey.of(location.getChunk());
        chunkCounters.computeIfAbsent(chunkKey, ignored -> new CooldownChunkCounter())
                .record(metric, nowMillis, StatsConstants.WINDOW_MS);
        totals.merge(metric, 1L, Long::sum);
    }

    private long totalOf(CooldownMetric metric) {
        return totals.getOrDefault(metric, 0L);
    }

    private int cleanupIdle(long nowMillis) {
        // CLEANUP_IDLE_MS is 15 minutes without any recorded event before a chunk's counter is
        // dropped. Windows are pruned on every pass first.
        int removed = 0;

        Iterator<Map.Entry<ChunkKey, CooldownChunkCounter>> iterator = chunkCounters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ChunkKey, CooldownChunkCounter> entry = iterator.next();
            CooldownChunkCounter counter = entry.getValue();
            counter.pruneWindows(nowMillis, StatsConstants.WINDOW_MS);
            if (nowMillis - counter.lastActivityMillis() > StatsConstants.CLEANUP_IDLE_MS) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Packs X masked to 26 bits at bit 38, Z masked to 26 bits at bit 12 and Y masked to 12 bits
     * at bit 0, then XORs in a fold of the world UUID. For example, x=1, y=64, z=2 gives
     * (1<<38)|(2<<12)|64 before the world XOR. Negative coordinates keep only their low bits.
     */
    private static long blockKey(Location location) {
        if (location.getWorld() == null) {
            // onDropperReceived rejects locations without a world before computing a key, so it
            // never stores this branch's result.
            return 0L;
        }
        UUID worldId = location.getWorld().getUID();
        long worldPart = worldId.getMostSignificantBits() ^ worldId.getLeastSignificantBits();
        long blockPart = ((long) (location.getBlockX() & 0x3ffffff) << 38)
                | ((long) (location.getBlockZ() & 0x3ffffff) << 12)
                | (location.getBlockY() & 0xfffL);
        return worldPart ^ blockPart;
    }
}
