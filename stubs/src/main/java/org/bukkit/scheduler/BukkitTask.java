// Stand-in for the Paper API (stubs/, see README.md): a task on the stand-in server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Plugin plugin, Runnable runnable, long nextTick, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
