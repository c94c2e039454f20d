package com.alderix.tps;

import com.alderix.AldeRix;
import com.alderix.config.LimitTrigger;
import com.alderix.config.PluginConfig;

import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Uses the <strong>1-minute</strong> entry of {@link org.bukkit.Server#getTPS()} for TPS-linked limiting.
 *
 * <p>TPS samples every 20 server ticks (once per second). Engage/recover are <strong>time-based</strong>
 * (wall clock), not sample counts:
 * <ul>
 *   <li><strong>Engage</strong> when 1m TPS is below {@code engageBelow} for {@code engageSeconds}</li>
 *   <li><strong>Recover</strong> when 1m TPS is at or above {@code recoverThreshold} for {@code recoverSeconds}</li>
 * </ul>
 * A single good or bad second does not flip the state; each threshold drop or recovery must persist
 * for the configured duration.
 */
public final class TpsMonitor {
    /**
     * Used only to log transitions.
     */
    private final AldeRix plugin;
    private PluginConfig config;
    private final boolean logTransitions;

    private BukkitTask task;
    private LimitTrigger limitTrigger;
    private double engageBelow;
    private double recoverThreshold;
    private int engageSeconds;
    private int recoverSeconds;
    /** Wall-clock end of startup grace; limits stay off until this instant. */
    private long startupGraceEndsAtMillis;

    /**
     * Starts at 20 so the monitor reads healthy until the first sample, one second after start().
     */
    private double lastTps = 20.0;
    private boolean limitingActive;
    /** Start of the current continuous period with 1m TPS below engageBelow; 0 = not in streak. */
    private long engageStreakStartMillis;
    /** Start of the current continuous period with 1m TPS at or above recoverThreshold; 0 = not in streak. */
    private long recoverStreakStartMillis;

    public TpsMonitor(AldeRix plugin, PluginConfig config, boolean logTransitions) {
        this.plugin = plugin;
        this.logTransitions = logTransitions;
        // Also opens the startup grace window, counted from construction.
        reconfigure(config);
    }

    public void reconfigure(PluginConfig config) {
        this.config = config;
        this.limitTrigger = config.limitTrigger();
        this.engageBelow = config.tpsEngageBelow();
        this.recoverThreshold = config.tpsRecoverThreshold();
        this.engageSeconds = config.tpsEngageSeconds();
        this.recoverSeconds = config.tpsRecoverSeconds();
        // Grace restarts on every reconfigure, counted from now; 30 seconds gives now + 30000 ms.
        this.startupGraceEndsAtMillis = System.currentTimeMillis() + config.tpsStartupGraceSeconds() * 1000L;
        // Clears the TPS latch under ALWAYS. Other trigger changes keep the current state.
        if (limitTrigger == LimitTrigger.ALWAYS) {
            limitingActive = false;
        }
    }

    public void start() {
        // Cancels any earlier timer so calling start() twice never leaves two ticks running.
        stop();
        // First run after 20 ticks, then every 20 ticks, about once per second at full speed.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        // Refreshed for every trigger so status output shows current TPS even when limiting is not
        // TPS-linked.
        lastTps = readTps();
        if (limitTrigger != LimitTrigger.TPS) {
            return;
        }

        long now = System.currentTimeMillis();
        // Both streaks are cleared so time spent in grace never counts toward engaging or
        // recovering.
        if (inStartupGrace(now)) {
            setLimiting(false);
            engageStreakStartMillis = 0L;
            recoverStreakStartMillis = 0L;
            return;
        }

        if (lastTps < engageBelow) {
            // 0 means no streak, so the first low sample opens one. With samples a second apart
            // and engageSeconds 10, the 11th low sample in a row engages.
            if (engageStreakStartMillis == 0L) {
                engageStreakStartMillis = now;
            }
            // Any low sample breaks a recover streak in progress.
            recoverStreakStartMillis = 0L;
            if (now - engageStreakStartMillis >= engageSeconds * 1000L) {
                setLimiting(true);
            }
        } else if (lastTps >= recoverThreshold) {
            if (recoverStreakStartMillis == 0L) {
                recoverStreakStartMillis = now;
            }
            engageStreakStartMillis = 0L;
            if (now - recoverStreakStartMillis >= recoverSeconds * 1000L) {
                setLimiting(false);
            }
        } else {
            // TPS sits between engageBelow and recoverThreshold. Both streaks restart and the
            // current state holds.
            engageStreakStartMillis = 0L;
            recoverStreakStartMillis = 0L;
        }
    }

    private void setLimiting(boolean active) {
        // Repeated calls with the same state do nothing, so each change is logged once.
        if (limitingActive == active) {
            return;
        }
        limitingActive = active;
        if (logTransitions) {
            plugin.getLogger().info(active
                    ? "TPS-linked cooldown engaged (TPS " + String.format("%.1f", lastTps) + ")"
                    : "TPS-linked cooldown released (TPS " + String.format("%.1f", lastTps) + ")");
        }
    }

    /**
     * Grace applies only to the TPS trigger.
     */
    private boolean inStartupGrace(long nowMillis) {
        return limitTrigger == LimitTrigger.TPS && nowMillis < startupGraceEndsAtMillis;
    }

    /** Reads the 1-minute TPS tier (index 0). */
    private static double readTps() {
        double[] tps = Bukkit.getServer().getTPS();
        // An empty TPS array is treated as a healthy 20.
        return clampTps(tps.length > 0 ? tps[0] : 20.0);
    }

    /** Clamps to 0..20; NaN or infinite values count as 20. */
    private static double clampTps(double tps) {
        if (Double.isNaN(tps) || Double.isInfinite(tps)) {
            return 20.0;
        }
        return Math.max(0.0, Math.min(20.0, tps));
    }

    public boolean triggerActive() {
        if (limitTrigger == LimitTrigger.ALWAYS) {
            return true;
        }
        // Grace overrides a limit that is still latched.
        if (inStartupGrace(System.currentTimeMillis())) {
            return false;
        }
        return limitingActive;
    }

    public boolean inStartupGrace() {
        return limitTrigger == LimitTrigger.TPS && inStartupGrace(System.currentTimeMillis());
    }

    public int startupGraceRemainingSeconds() {
        if (!inStartupGrace()) {
            return 0;
        }
        long remainingMs = startupGraceEndsAtMillis - System.currentTimeMillis();
        // Rounds up to whole seconds, with at least 1 while grace lasts: 1500 ms gives 2, 1 ms
        // gives 1.
        return (int) Math.max(1, (remainingMs + 999L) / 1000L);
    }

    /**
     * Seconds until continuous low TPS completes, once 1m TPS is below the engage threshold.
     * Empty when already limiting, healthy, or in startup grace.
     */
    public OptionalInt secondsUntilEngage() {
        if (limitTrigger != LimitTrigger.TPS
                || inStartupGrace()
                || limitingActive
                || lastTps >= engageBelow) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(remainingStreakSeconds(engageStreakStartMillis, engageSeconds));
    }

    /**
     * Seconds until continuous healthy TPS completes, once 1m TPS is at/above the recover threshold
     * while limiting is active. Empty when not limiting or TPS is still below the recover threshold.
     */
    public OptionalInt secondsUntilRecover() {
        if (limitTrigger != LimitTrigger.TPS
                || !limitingActive
                || lastTps < recoverThreshold) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(remainingStreakSeconds(recoverStreakStartMillis, recoverSeconds));
    }

    private int remainingStreakSeconds(long streakStartMillis, int requiredSeconds) {
        // No streak open yet, so the full required time remains.
        if (streakStartMillis == 0L) {
            return requiredSeconds;
        }
        long elapsedMs = System.currentTimeMillis() - streakStartMillis;
        long remainingMs = requiredSeconds * 1000L - elapsedMs;
        // Rounds up and never goes below 0. With 9200 ms elapsed of 10000, 800 ms remain, shown as
        // 1.
        return (int) Math.max(0, (remainingMs + 999L) / 1000L);
    }

    public LimitTrigger limitTrigger() {
        return limitTrigger;
    }

    public double lastTps() {
        return lastTps;
    }

    public boolean limitingActive() {
        // ALWAYS counts as limiting whatever the TPS latch holds.
        return limitTrigger == LimitTrigger.ALWAYS || limitingActive;
    }
}
