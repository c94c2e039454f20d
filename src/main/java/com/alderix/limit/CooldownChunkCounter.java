/*
 * Holds one SlidingWindowCounter per CooldownMetric for a single chunk, created on that metric's
 * first record, and answers windowed counts by delegating to them. CooldownService keeps one
 * instance per tracked chunk.
 */
package com.alderix.limit;

import java.util.EnumMap;
import java.util.Map;

final class CooldownChunkCounter {

    private final Map<CooldownMetric, SlidingWindowCounter> windows = new EnumMap<>(CooldownMetric.class);

    void record(CooldownMetric metric, long nowMillis, long retentionMillis) {
        windows.computeIfAbsent(metric, ignored -> new SlidingWindowCounter())
                .record(nowMillis, retentionMillis);
    }

    int count(CooldownMetric metric, long nowMillis, long windowMillis) {
        SlidingWindowCounter counter = windows.get(metric);
        // A metric never recorded in this chunk counts as 0.
        return counter == null ? 0 : counter.countSince(nowMillis, windowMillis);
    }

    /**
     * Adds hopper and dropper receives and leaves both cooldown metrics out.
     */
    int receivesInWindow(long nowMillis, long windowMillis) {
        return count(CooldownMetric.HOPPER_RECEIVE, nowMillis, windowMillis)
                + count(CooldownMetric.DROPPER_RECEIVE, nowMillis, windowMillis);
    }

    long lastActivityMillis() {
        // Starts at 0, so a counter with no windows reports 0 and looks long idle to
        // CooldownService's cleanup.
        long max = 0L;
        for (SlidingWindowCounter counter : windows.values()) {
            max = Math.max(max, counter.lastActivityMillis());
        }
        return max;
    }

    void pruneWindows(long nowMillis, long windowMillis) {
        for (CooldownMetric metric : CooldownMetric.values()) {
            SlidingWindowCounter counter = windows.get(metric);
            if (counter != null) {
                counter.pruneIdle(nowMillis, windowMillis);
            }
        }
    }
}
