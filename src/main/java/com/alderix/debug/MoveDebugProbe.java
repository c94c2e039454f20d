package com.alderix.debug;

import com.alderix.AldeRix;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.scheduler.BukkitTask;

/**
 * Counts inventory move events, split by whether they were classed as a monitored device move, and
 * logs the counts on a repeating timer.
 */
public final class MoveDebugProbe {

    private final AldeRix plugin;
    private final AtomicLong inventoryMoves = new AtomicLong();
    private final AtomicLong monitoredMoves = new AtomicLong();
    private final AtomicLong otherMoves = new AtomicLong();
    private BukkitTask task;

    public MoveDebugProbe(AldeRix plugin) {
        this.plugin = plugin;
    }

    public void start() {
        stop();
        // Stopping first keeps a repeated start() from leaving two timers. 100 ticks is 5 s at 20
        // ticks/s, matching "(5s)" in the message.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::flush, 100L, 100L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void recordInventoryMove(boolean monitored) {
        inventoryMoves.incrementAndGet();
        if (monitored) {
            monitoredMoves.incrementAndGet();
        } else {
            otherMoves.incrementAndGet();
        }
    }

    private void flush() {
        // Each counter is read and zeroed on its own. A move recorded between these reads can land
        // in different flushes, so total may briefly differ from monitored + other.
        long total = inventoryMoves.getAndSet(0L);
        long monitored = monitoredMoves.getAndSet(0L);
        long other = otherMoves.getAndSet(0L);

        // Intervals with no moves log nothing.
        if (total == 0L) {
            return;
        }

        plugin.debug(String.format(
                Locale.ROOT,
                "IMIE probe (5s): events=%d monitored=%d other=%d | Paper hoppers use HopperInventorySearchEvent",
                total,
                monitored,
                other
        ));
    }
}
