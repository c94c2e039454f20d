// Stand-in for spark (stubs/, see README.md): the one spark instance, which keeps the registered
// statistics; the plug-in reaches it by reflection only.
package me.lucko.spark.api;

import java.util.ArrayList;
import java.util.List;

import me.lucko.spark.api.statistic.Statistic;

public final class SparkProvider {
    private static final SparkProvider INSTANCE = new SparkProvider();

    private final List<Statistic> statistics = new ArrayList<>();

    private SparkProvider() {
    }

    public static SparkProvider get() {
        return INSTANCE;
    }

    public Statistic registerStatistic(Statistic statistic) {
        statistics.add(statistic);
        return statistic;
    }

    public void unregisterStatistic(Statistic statistic) {
        statistics.remove(statistic);
    }

    public List<Statistic> statistics() {
        return List.copyOf(statistics);
    }
}
