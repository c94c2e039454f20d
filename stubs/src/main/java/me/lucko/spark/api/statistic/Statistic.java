// Stand-in for spark (stubs/, see README.md): a named value that spark reads when it samples.
package me.lucko.spark.api.statistic;

import java.util.function.IntSupplier;

import me.lucko.spark.api.statistic.types.StatisticType;

public record Statistic(String name, StatisticType type, IntSupplier supplier) {

    public static Statistic of(String name, StatisticType type, IntSupplier supplier) {
        return new Statistic(name, type, supplier);
    }

    public int value() {
        return supplier.getAsInt();
    }
}
