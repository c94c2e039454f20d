// Stand-in for the Paper API (stubs/, see README.md): runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs once, on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1L, 0L);
    }

    /** First after delay ticks (at least one), then every period ticks; a period below 1 runs once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.plugin == plugin);
    }

    /** Runs the tasks due on this tick; a task scheduled while they run waits for a later tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                task.cancelled = true;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                Bukkit.getServer().print("[WARNING] Task of " + task.plugin.getName() + " threw " + ex);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
