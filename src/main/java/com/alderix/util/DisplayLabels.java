/*
 * Formats a count followed by a fixed label; for example, 12 becomes "12 applied" and 8 ticks
 * becomes "8t".
 */
package com.alderix.util;

/** Human-readable labels for player-facing stats. */
public final class DisplayLabels {
    public static final String APPLIED = "applied";
    public static final String OUTPUT = "out";
    public static final String INPUT = "in";

    private DisplayLabels() {
    }

    public static String applied(int count) {
        return count + " " + APPLIED;
    }

    public static String output(int count) {
        return count + " " + OUTPUT;
    }

    public static String input(int count) {
        return count + " " + INPUT;
    }

    public static String configuredTicks(int ticks) {
        return ticks + "t";
    }

    /**
     * Takes a long to match the all-time totals passed by the totals rows.
     */
    public static String allTimeApplied(long count) {
        return count + " applied (all time)";
    }
}
