/*
 * Builds chat output as Adventure components for a chunk inspection, a ranked list of busy chunks
 * and the single hottest chunk, sending each line to the sender separately. The send methods read
 * figures from CooldownService results and the config, then format them through shared builders
 * (kv, note, subheading, chunkStats, deviceRow, rankLine). Those builders take their count text
 * from DisplayLabels and their title prefix from Messages. The status row builders mirror
 * deviceRow and totalsRow but draw every piece in gray.
 */
package com.alderix.util;

import com.alderix.config.PluginConfig;
import com.alderix.config.StatsConstants;
import com.alderix.limit.CooldownService;
import com.alderix.limit.LimitDecisionService;
import com.alderix.model.ChunkKey;
import com.alderix.model.MoveType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CommandDisplay {
    /**
     * Shared separator for the colored row builders; the gray status builders create their own
     * separator instead.
     */
    private static final Component SEP = Component.text(" · ", NamedTextColor.DARK_GRAY);

    private CommandDisplay() {
    }

    /**
     * The location and limiting lines are always sent, but activity and device rows need stats. A
     * device row appears only when its type is included in config and it has something to report.
     */
    public static void sendInspect(CommandSender sender,
                                   Player player,
                                   PluginConfig config,
                                   CooldownService service,
                                   LimitDecisionService limitDecision,
                                   long now) {
        // The chunk comes from the given player's location, not the sender's, so a non-player
        // sender can still inspect a player's chunk.
        ChunkKey key = ChunkKey.of(player.getLocation().getChunk());
        // May be null when nothing is recorded for the chunk; the active check below handles that
        // before any accessor is called.
        var activity = service.chunkActivity(key, now);

        sender.sendMessage(sectionTitle("Chunk Inspect"));
        sender.sendMessage(kv("Location", ChunkKey.formatDisplay(key)));
        // Reports the live limiting decision at the player's location, whether or not stats are
        // recorded.
        sender.sendMessage(kv("Limiting here", limitDecision.shouldLimitAt(player.getLocation()) ? "yes" : "no"));

        // With stats off there is no activity to show, so output stops after the location and
        // limiting lines.
        if (!service.statsEnabled()) {
            sender.sendMessage(note("Stats recording disabled (performance.stats: false)."));
            return;
        }

        // Counts as active if any of the three counters is non-zero. For example, receives 0,
        // output 0 and input 3 is active; all zeros is not.
        var active = activity != null
                && (activity.receives() != 0 || activity.outputCooldown() != 0 || activity.inputCooldown() != 0);
        sender.sendMessage(subheading("Last " + StatsConstants.WINDOW_SECONDS + "s"));
        if (active) {
            sender.sendMessage(chunkStats(activity));
        } else {
            sender.sendMessage(note("No activity in this chunk."));
            // Returning here also keeps the device rows below from running with a null or empty
            // activity.
            return;
        }
        // The hopper row passes zero for both denials and showZeros false, so it renders only the
        // applied count and the configured ticks.
        if (config.isIncluded(MoveType.HOPPER_BLOCK) && activity.hopperReceives() > 0) {
            sender.sendMessage(deviceRow(
                    MoveType.HOPPER_BLOCK.displayName(),
                    activity.hopperReceives(),
                    0,
                    0,
                    config.cooldownTicks(MoveType.HOPPER_BLOCK),
                    false));
        }
        // The output and input figures given to the dropper row are the chunk-wide counters.
        // showZeros true keeps both fields visible even when one of them is zero.
        if (config.isIncluded(MoveType.DROPPER)
                && (activity.dropperReceives() > 0 || activity.outputCooldown() > 0 || activity.inputCooldown() > 0)) {
            sender.sendMessage(deviceRow(
                    MoveType.DROPPER.displayName(),
                    activity.dropperReceives(),
                    activity.outputCooldown(),
                    activity.inputCooldown(),
                    config.cooldownTicks(MoveType.DROPPER),
                    true));
        }
    }

    /**
     * listLimit only appears in the subheading; this method renders every entry in the result and
     * does not trim the list to that limit.
     */
    public static void sendTop(CommandSender sender, int listLimit, CooldownService.TopChunksResult result) {
        sender.sendMessage(sectionTitle("Top Chunks"));
        // The cap note is sent before the empty check, so a capped scan that found nothing still
        // reports how many chunks were scanned.
        if (result.truncated()) {
            sender.sendMessage(note("Scanned " + result.scanned() + " chunks (cap reached)."));
        }
        if (result.entries().isEmpty()) {
            sender.sendMessage(note("No cooldown activity recorded."));
            return;
        }
        // This heading uses a fixed "60s" label, while the inspect heading reads
        // StatsConstants.WINDOW_SECONDS.
        sender.sendMessage(subheading("Last 60s · top " + listLimit));
        // Ranks start at 1 and follow the list's order; three entries are numbered 1., 2., 3.
        int rank = 1;
        for (var activity : result.entries()) {
            sender.sendMessage(rankLine(
                    rank++,
                    ChunkKey.formatDisplay(activity.chunk()),
                    activity.receives(),
                    activity.outputCooldown(),
                    activity.inputCooldown()));
        }
    }

    /**
     * Expects a chunk to be present; when there is none, the caller sends sendWhereEmpty instead.
     */
    public static void sendWhere(CommandSender sender, CooldownService.ChunkActivity hottest) {
        sender.sendMessage(sectionTitle("Hottest Chunk"));
        sender.sendMessage(kv("Location", ChunkKey.formatDisplay(hottest.chunk())));
        sender.sendMessage(subheading("Last 60s"));
        sender.sendMessage(chunkStats(hottest));
    }

    public static void sendWhereEmpty(CommandSender sender) {
        sender.sendMessage(sectionTitle("Hottest Chunk"));
        sender.sendMessage(note("No active chunks detected."));
    }

    /**
     * Titles carry the Messages prefix, so every section header begins with it.
     */
    public static Component sectionTitle(String text) {
        return Component.text(Messages.PREFIX + text, NamedTextColor.YELLOW, TextDecoration.BOLD);
    }

    public static Component subheading(String text) {
        return Component.text("  " + text, NamedTextColor.GRAY, TextDecoration.UNDERLINED);
    }

    public static Component kv(String key, String value) {
        return Component.text()
                .append(Component.text("  " + key + "  ", NamedTextColor.DARK_GRAY))
                .append(Component.text(value, NamedTextColor.WHITE))
                .build();
    }

    public static Component note(String text) {
        return Component.text("  " + text, NamedTextColor.GRAY);
    }

    /**
     * Gray-only counterpart of deviceRow. With showZeros false, the output and input fields appear
     * only when positive, and the configured ticks always end the row.
     */
    public static Component statusDeviceRow(String deviceName, int applied, int outputDenied, int inputDenied,
                                            int cooldownTicks, boolean showZeros) {
        Component sep = Component.text(" · ", NamedTextColor.GRAY);
        var row = Component.text()
                .append(Component.text("  " + deviceName + "  ", NamedTextColor.GRAY))
                .append(Component.text(DisplayLabels.applied(applied), NamedTextColor.GRAY));
        if (showZeros || outputDenied > 0) {
            row = row.append(sep).append(Component.text(DisplayLabels.output(outputDenied), NamedTextColor.GRAY));
        }
        if (showZeros || inputDenied > 0) {
            row = row.append(sep).append(Component.text(DisplayLabels.input(inputDenied), NamedTextColor.GRAY));
        }
        row = row.append(sep).append(Component.text(DisplayLabels.configuredTicks(cooldownTicks), NamedTextColor.GRAY));
        return row.build();
    }

    /**
     * Gray-only counterpart of totalsRow with the same field order.
     */
    public static Component statusTotalsRow(int applied, int chunksTracked, long allTimeApplied) {
        Component sep = Component.text(" · ", NamedTextColor.GRAY);
        return Component.text()
                .append(Component.text("  Total  ", NamedTextColor.GRAY))
                .append(Component.text(DisplayLabels.applied(applied), NamedTextColor.GRAY))
                .append(sep)
                .append(Component.text(chunksTracked + " chunks", NamedTextColor.GRAY))
                .append(sep)
                .append(Component.text(DisplayLabels.allTimeApplied(allTimeApplied), NamedTextColor.GRAY))
                .build();
    }

    /**
     * For example, applied 5, output 0, input 2, ticks 8 and showZeros false renders the name
     * followed by "5 applied · 2 in · 8t". The zero output field is left out.
     */
    public static Component deviceRow(String deviceName, int applied, int outputDenied, int inputDenied,
                                      int cooldownTicks, boolean showZeros) {
        var row = Component.text()
                .append(Component.text("  " + deviceName + "  ", NamedTextColor.GRAY))
                .append(Component.text(DisplayLabels.applied(applied), NamedTextColor.WHITE));
        if (showZeros || outputDenied > 0) {
            row = row.append(SEP).append(Component.text(DisplayLabels.output(outputDenied), NamedTextColor.RED));
        }
        if (showZeros || inputDenied > 0) {
            row = row.append(SEP).append(Component.text(DisplayLabels.input(inputDenied), NamedTextColor.YELLOW));
        }
        row = row.append(SEP).append(Component.text(DisplayLabels.configuredTicks(cooldownTicks), NamedTextColor.DARK_GRAY));
        return row.build();
    }

    public static Component totalsRow(int applied, int chunksTracked, long allTimeApplied) {
        return Component.text()
                .append(Component.text("  Total  ", NamedTextColor.GRAY))
                .append(Component.text(DisplayLabels.applied(applied), NamedTextColor.WHITE))
                .append(SEP)
                .append(Component.text(chunksTracked + " chunks", NamedTextColor.WHITE))
                .append(SEP)
                .append(Component.text(DisplayLabels.allTimeApplied(allTimeApplied), NamedTextColor.DARK_GRAY))
                .build();
    }

    /**
     * Unlike deviceRow, this always shows all three counters, including zeros.
     */
    public static Component chunkStats(CooldownService.ChunkActivity activity) {
        var row = Component.text()
                .append(Component.text("  ", NamedTextColor.GRAY))
                .append(Component.text(DisplayLabels.applied(activity.receives()), NamedTextColor.WHITE))
                .append(SEP)
                .append(Component.text(DisplayLabels.output(activity.outputCooldown()), NamedTextColor.RED))
                .append(SEP)
                .append(Component.text(DisplayLabels.input(activity.inputCooldown()), NamedTextColor.YELLOW));
        return row.build();
    }

    /**
     * Zero denial counts are omitted. For example, rank 2 with applied 4, output 0 and input 1
     * gives "2. <chunk> · 4 applied · 1 in".
     */
    public static Component rankLine(int rank, String chunk, int applied, int outputDenied, int inputDenied) {
        var row = Component.text()
                .append(Component.text("  " + rank + ". ", NamedTextColor.GOLD))
                .append(Component.text(chunk, NamedTextColor.AQUA))
                .append(SEP)
                .append(Component.text(DisplayLabels.applied(applied), NamedTextColor.WHITE));
        if (outputDenied > 0) {
            row = row.append(SEP).append(Component.text(DisplayLabels.output(outputDenied), NamedTextColor.RED));
        }
        if (inputDenied > 0) {
            row = row.append(SEP).append(Component.text(DisplayLabels.input(inputDenied), NamedTextColor.YELLOW));
        }
        return row.build();
    }
}
