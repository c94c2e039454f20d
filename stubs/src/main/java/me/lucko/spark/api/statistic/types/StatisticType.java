// Stand-in for spark (stubs/, see README.md).
package me.lucko.spark.api.statistic.types;

public enum StatisticType {
    INT
}
