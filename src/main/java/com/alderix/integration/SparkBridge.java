/*
 * Publishes the hopper cooldown queue's pending count to Spark as an integer statistic, reaching
 * Spark's API only through reflection so the plugin loads without it. register clears any earlier
 * statistic, then resolves the provider, the INT statistic type and the Statistic factory, and
 * keeps the handle Spark returns. unregister hands that same handle back. registeredStatistic is
 * the only state the two methods share, and it is null whenever nothing is registered.
 */
package com.alderix.integration;

import com.alderix.AldeRix;
import com.alderix.limit.HopperCooldownQueue;

import java.util.function.IntSupplier;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Registers a Spark statistic for pending hopper cooldown queue size via reflection (no compile dependency).
 */
public final class SparkBridge {

    private final AldeRix plugin;
    private final HopperCooldownQueue hopperCooldownQueue;
    /**
     * Handle returned by registerStatistic; null means there is nothing to remove.
     */
    private Object registeredStatistic;

    public SparkBridge(AldeRix plugin, HopperCooldownQueue hopperCooldownQueue) {
        this.plugin = plugin;
        this.hopperCooldownQueue = hopperCooldownQueue;
    }

    public void register() {
        // Clearing first lets register run again, for example on reload, without leaving a second
        // statistic behind.
        unregister();
        Plugin spark = Bukkit.getPluginManager().getPlugin("spark");
        if (spark == null || !spark.isEnabled()) {
            return;
        }

        try {
            Class<?> providerClass = Class.forName("me.lucko.spark.api.SparkProvider");
            Object sparkApi = providerClass.getMethod("get").invoke(null);
            if (sparkApi == null) {
                return;
            }

            Class<?> statisticClass = Class.forName("me.lucko.spark.api.statistic.Statistic");
            Class<?> statisticTypeClass = Class.forName("me.lucko.spark.api.statistic.types.StatisticType");
            Object intType = Enum.valueOf(statisticTypeClass.asSubclass(Enum.class), "INT");

            // Spark calls this supplier each time it samples, so it reads the live pendingCount
            // rather than a value captured here.
            IntSupplier pendingHoppers = hopperCooldownQueue::pendingCount;
            Object statistic = statisticClass
                    .getMethod("of", String.class, statisticTypeClass, IntSupplier.class)
                    .invoke(null, "AldeRix pending hoppers", intType, pendingHoppers);

            registeredStatistic = sparkApi.getClass()
                    .getMethod("registerStatistic", statisticClass)
                    .invoke(sparkApi, statistic);

            plugin.getLogger().info("Spark integration active — pending hopper queue visible in /spark health.");
        } catch (ReflectiveOperationException ex) {
            // Logged only at FINE, so a missing or changed Spark API leaves the plugin running
            // without the statistic.
            plugin.getLogger().log(Level.FINE, "Spark is installed but AldeRix could not register statistics.", ex);
        }
    }

    public void unregister() {
        if (registeredStatistic == null) {
            return;
        }
        try {
            Plugin spark = Bukkit.getPluginManager().getPlugin("spark");
            // With Spark gone there is nothing to unregister from, so only the handle is dropped.
            if (spark == null || !spark.isEnabled()) {
                registeredStatistic = null;
                return;
            }
            Class<?> providerClass = Class.forName("me.lucko.spark.api.SparkProvider");
            Object sparkApi = providerClass.getMethod("get").invoke(null);
            if (sparkApi != null) {
                Class<?> statisticClass = Class.forName("me.lucko.spark.api.statistic.Statistic");
                sparkApi.getClass().getMethod("unregisterStatistic", statisticClass)
                        .invoke(sparkApi, registeredStatistic);
            }
        } catch (ReflectiveOperationException ignored) {
            // best effort
        } finally {
            // Cleared even when a reflective call fails, so the next register starts without a
            // stale handle.
            registeredStatistic = null;
        }
    }
}
