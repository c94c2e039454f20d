/*
 * Names the four event kinds counted per chunk and in lifetime totals.
 */
package com.alderix.limit;

public enum CooldownMetric {
    HOPPER_RECEIVE,
    DROPPER_RECEIVE,
    DROPPER_OUTPUT_COOLDOWN,
    DROPPER_INPUT_COOLDOWN
}
