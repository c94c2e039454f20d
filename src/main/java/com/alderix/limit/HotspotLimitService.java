/*
 * Tracks recent transfer activity per chunk and turns busy chunks into temporary hotspot centers,
 * each marking a square zone where limiting applies. recordActivity appends timestamps to a
 * per-chunk sliding window. The repeating task from start runs scanHotspots, which promotes chunks
 * whose last-minute count reaches the threshold, extends their expiry by the linger time, drops
 * expired centers and discards idle counters. The remaining public methods read only unexpired
 * centers, and everything is inert outside HOTSPOT scope.
 */
package com.alderix.limit;

import com.alderix.AldeRix;
import com.alderix.config.HotspotConfig;
import com.alderix.config.LimitScope;
import com.alderix.model.ChunkKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sliding-window activity tracking and hotspot zone management.
 */
public final class HotspotLimitService {

    private static final long WINDOW_MS = 60_000L;
    private static final long IDLE_CLEANUP_MS = 15 * 60_000L;

    private final AldeRix plugin;

    private HotspotConfig config = HotspotConfig.defaults();
    private LimitScope scope = LimitScope.GLOBAL;
    private boolean pluginEnabled = true;

    private final Map<ChunkKey, SlidingWindowCounter> activityByChunk = new HashMap<>();
    /**
     * Maps each center to the wall-clock millis when it lapses; readers ignore entries past that
     * time, and the next scan removes them.
     */
    private final Map<ChunkKey, Long> activeUntilMillis = new HashMap<>();

    private BukkitTask scanTask;

    public HotspotLimitService(AldeRix plugin) {
        this.plugin = plugin;
    }

    public void refresh(HotspotConfig config, LimitScope scope, boolean pluginEnabled) {
        this.config = config == null ? HotspotConfig.defaults() : config;
        this.scope = scope == null ? LimitScope.GLOBAL : scope;
        this.pluginEnabled = pluginEnabled;
    }

    public void start() {
        // Stopping first keeps a restart from leaving two timers running.
        stop();
        if (!pluginEnabled || scope != LimitScope.HOTSPOT) {
            return;
        }
        // Seconds become ticks at 20 per second, with a floor of one second: 15 gives 300 ticks
        // and 0 gives 20.
        long intervalTicks = Math.max(20L, config.scanIntervalSeconds() * 20L);
        scanTask = plugin.getServer()
                .getScheduler()
                .runTaskTimer(plugin, this::scanHotspots, intervalTicks, intervalTicks);
    }

    public void stop() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    public void recordActivity(Location location) {
        if (scope != LimitScope.HOTSPOT || location == null || location.getWorld() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        ChunkKey chunk = ChunkKey.of(location.getChunk());
        activityByChunk.computeIfAbsent(chunk, k -> new SlidingWindowCounter()).record(now, WINDOW_MS);
    }

    public boolean isInActiveZone(Location location) {
        if (scope != LimitScope.HOTSPOT || location == null || location.getWorld() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        ChunkKey blockChunk = ChunkKey.of(location.getChunk());
        int radius = config.radiusChunks();

        // A chunk is in a zone when any unexpired center lies within the radius on both axes.
        for (Map.Entry<ChunkKey, Long> center : activeUntilMillis.entrySet()) {
            if (center.getValue() <= now) {
                continue;
            }
            if (isWithinRadius(center.getKey(), blockChunk, radius)) {
                return true;
            }
        }
        return false;
    }

    public int activeCenterCount() {
        long now = System.currentTimeMillis();
        int count = 0;
        for (long until : activeUntilMillis.values()) {
            if (until > now) {
                count++;
            }
        }
        return count;
    }

    public List<ChunkKey> activeCenters(int limit) {
        long now = System.currentTimeMillis();
        List<ChunkKey> centers = new ArrayList<>();
        for (Map.Entry<ChunkKey, Long> entry : activeUntilMillis.entrySet()) {
            if (entry.getValue() > now) {
                centers.add(entry.getKey());
            }
        }
        // Busiest first by current last-minute count. Computing the count prunes each counter as a
        // side effect.
        centers.sort(Comparator.comparingInt(c -> -activityCount(c, now)));
        if (centers.size() <= limit) {
            return centers;
        }
        return centers.subList(0, limit);
    }

    private void scanHotspots() {
        if (scope != LimitScope.HOTSPOT) {
            return;
        }

        long now = System.currentTimeMillis();
        long lingerMs = config.lingerSeconds() * 1000L;
        int threshold = config.transfersPerMinute();

        for (Map.Entry<ChunkKey, SlidingWindowCounter> entry : activityByChunk.entrySet()) {
            int count = entry.getValue().countSince(now, WINDOW_MS);
            // With a threshold of 100 and 30 linger seconds, a chunk showing 120 transfers in the
            // last minute stays a center until 30 s after this scan. Each later scan at or above
            // the threshold pushes that time forward.
            if (count >= threshold) {
                activeUntilMillis.put(entry.getKey(), now + lingerMs);
            }
        }

        activeUntilMillis.entrySet().removeIf(e -> e.getValue() <= now);

        Iterator<Map.Entry<ChunkKey, SlidingWindowCounter>> it = activityByChunk.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ChunkKey, SlidingWindowCounter> entry = it.next();
            SlidingWindowCounter counter = entry.getValue();
            // When pruning empties the window, pruneIdle zeroes the last-activity time. A
            // non-center chunk with no transfer in the last minute therefore passes the idle test
            // at once and is removed.
            counter.pruneIdle(now, WINDOW_MS);
            boolean active = activeUntilMillis.containsKey(entry.getKey());
            if (!active && now - counter.lastActivityMillis() > IDLE_CLEANUP_MS) {
                it.remove();
            }
        }
    }

    private int activityCount(ChunkKey chunk, long now) {
        SlidingWindowCounter counter = activityByChunk.get(chunk);
        return counter == null ? 0 : counter.countSince(now, WINDOW_MS);
    }

    /**
     * Compares per-axis chunk offsets, so radius 1 around (0,0) covers the nine chunks from
     * (-1,-1) to (1,1). Chunks in different worlds never match.
     */
    static boolean isWithinRadius(ChunkKey center, ChunkKey target, int radiusChunks) {
        return center.world().equals(target.world())
                && Math.abs(center.chunkX() - target.chunkX()) <= radiusChunks
                && Math.abs(center.chunkZ() - target.chunkZ()) <= radiusChunks;
    }
}
