/*
 * Holds one chunk's transfer timestamps oldest first and counts how many fall inside a trailing
 * window, dropping older ones from the head as it goes.
 */
package com.alderix.limit;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Timestamp-based sliding window for transfer counts per chunk (hotspot detection).
 */
public final class SlidingWindowCounter {

    private final Deque<Long> timestamps = new ArrayDeque<>();
    /**
     * Starts at construction time and becomes zero once pruneIdle empties the queue.
     */
    private long lastActivityMillis = System.currentTimeMillis();

    public void record(long nowMillis, long retentionMillis) {
        timestamps.addLast(nowMillis);
        lastActivityMillis = nowMillis;
        // A retention of zero or less leaves pruning to later counts.
        if (retentionMillis > 0L) {
            prune(nowMillis, retentionMillis);
        }
    }

    /** Count timestamps within the given window, dropping older ones. */
    public int countSince(long nowMillis, long windowMillis) {
        prune(nowMillis, windowMillis);
        return timestamps.size();
    }

    /** Count timestamps within the given stats window. */
    public int countInStatsWindow(long nowMillis, long statsWindowMillis) {
        return countSince(nowMillis, statsWindowMillis);
    }

    public long lastActivityMillis() {
        return lastActivityMillis;
    }

    public void pruneIdle(long nowMillis, long maxAgeMillis) {
        prune(nowMillis, maxAgeMillis);
        if (timestamps.isEmpty()) {
            lastActivityMillis = 0L;
        }
    }

    private void prune(long nowMillis, long windowMillis) {
        long cutoff = nowMillis - windowMillis;
        // Pruning stops at the first kept entry, which relies on timestamps arriving in
        // non-decreasing order. With now 100000 and window 60000 the cutoff is 40000, so 39999
        // goes and 40000 stays.
        while (!timestamps.isEmpty() && timestamps.peekFirst() < cutoff) {
            timestamps.removeFirst();
        }
    }
}
