/*
 * Supplies fixed chat strings for the commands, each starting with PREFIX, and builds the one-line
 * config summary shown after a reload. reloadSummary reads its values from PluginConfig and hands
 * them to buildReloadSummary. That method is package-private and takes plain values, so it can be
 * called without a config object.
 */
package com.alderix.util;

import com.alderix.config.LimitScope;
import com.alderix.config.LimitTrigger;
import com.alderix.config.PluginConfig;
import com.alderix.model.MoveType;

import java.util.Locale;

public final class Messages {
    public static final String PREFIX = "[HFL] ";

    private Messages() {
    }

    public static String usage() {
        return PREFIX + "Usage: /hfl reload | status | inspect | top [count] | where";
    }

    public static String unknownSubcommand() {
        return PREFIX + "Unknown subcommand. Use: reload, status, inspect, top, where";
    }

    public static String noPermission() {
        return PREFIX + "You do not have permission.";
    }

    public static String reloaded() {
        return PREFIX + "Configuration reloaded.";
    }

    public static String reloadSummary(PluginConfig config) {
        return buildReloadSummary(
                config.enabled(),
                config.limitTrigger(),
                config.limitScope(),
                config.anyEnabled(),
                config.isIncluded(MoveType.HOPPER_BLOCK),
                config.cooldownTicks(MoveType.HOPPER_BLOCK),
                config.isIncluded(MoveType.DROPPER),
                config.cooldownTicks(MoveType.DROPPER));
    }

    /**
     * Enabled, trigger and scope are always written. A disabled plugin stops there, no included
     * devices adds "devices=none", and otherwise each enabled device adds its ticks. For example,
     * hopper on at 8 and dropper off ends in ", hopper=8t". Unlike the other messages, the summary
     * has no PREFIX.
     */
    static String buildReloadSummary(
            boolean pluginEnabled,
            LimitTrigger trigger,
            LimitScope scope,
            boolean anyEnabled,
            boolean hopperEnabled,
            int hopperTicks,
            boolean dropperEnabled,
            int dropperTicks) {
        StringBuilder summary = new StringBuilder();
        summary.append("enabled=").append(pluginEnabled);
        // Locale.ROOT keeps the lowercased enum names the same whatever the server's default
        // locale is.
        summary.append(", trigger=").append(trigger.name().toLowerCase(Locale.ROOT));
        summary.append(", scope=").append(scope.name().toLowerCase(Locale.ROOT));

        if (!pluginEnabled) {
            return summary.toString();
        }

        if (!anyEnabled) {
            summary.append(", devices=none");
            return summary.toString();
        }

        if (hopperEnabled) {
            summary.append(", hopper=").append(hopperTicks).append('t');
        }
        if (dropperEnabled) {
            summary.append(", dropper=").append(dropperTicks).append('t');
        }

        return summary.toString();
    }

    public static String playersOnly() {
        return PREFIX + "This command can only be used by players.";
    }

    public static String invalidNumber() {
        return PREFIX + "Invalid number.";
    }

    /**
     * Locale.ROOT fixes the decimal mark as a dot; 19.96 renders as "20.0".
     */
    public static String formatTps(double tps) {
        return String.format(Locale.ROOT, "%.1f", tps);
    }
}
