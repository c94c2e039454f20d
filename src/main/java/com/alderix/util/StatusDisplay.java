/*
 * Sends a command sender a status report: a title with the last TPS reading, then, if any device
 * type is included and stats recording is on, a row per included device type, a totals row, and up
 * to five busiest chunks. Device and totals figures come from one ServerStatus snapshot taken at
 * the caller's timestamp. The chunk ranking is queried separately with that same timestamp.
 */
package com.alderix.util;

import com.alderix.AldeRix;
import com.alderix.config.PluginConfig;
import com.alderix.limit.CooldownService;
import com.alderix.model.ChunkKey;
import com.alderix.model.MoveType;

import org.bukkit.command.CommandSender;

public final class StatusDisplay {
    /**
     * Passed to topChunks as the most ranked chunks to list.
     */
    private static final int STATUS_CHUNK_LIMIT = 5;

    private StatusDisplay() {
    }

    /**
     * The snapshot is taken before the early-return checks, so it is computed even when only the
     * title is shown. The no-devices check runs before the stats check, so its note wins when both
     * apply.
     */
    public static void send(CommandSender sender, AldeRix plugin, PluginConfig config, long now) {
        CooldownService cooldownService = plugin.cooldownService();
        CooldownService.ServerStatus status = cooldownService.serverStatus(now);

        sender.sendMessage(CommandDisplay.sectionTitle("Status TPS " + Messages.formatTps(plugin.tpsMonitor().lastTps())));
        if (!config.anyEnabled()) {
            sender.sendMessage(CommandDisplay.note("No devices enabled (set include values above 0)."));
            return;
        }
        if (!cooldownService.statsEnabled()) {
            sender.sendMessage(CommandDisplay.note("Stats recording disabled (performance.stats: false)."));
            return;
        }

        sendStatsSection(sender, config, status, cooldownService, now);
    }

    private static void sendStatsSection(CommandSender sender, PluginConfig config, CooldownService.ServerStatus status,
            CooldownService cooldownService, long now) {
        if (config.isIncluded(MoveType.HOPPER_BLOCK)) {
            // Hopper rows pass zero for both cooldown counts and false as the last flag, while
            // dropper rows pass their window cooldown counts and true.
            sender.sendMessage(CommandDisplay.statusDeviceRow(
                    MoveType.HOPPER_BLOCK.displayName(),
                    status.hopperReceivesInWindow(),
                    0,
                    0,
                    config.cooldownTicks(MoveType.HOPPER_BLOCK),
                    false));
        }
        if (config.isIncluded(MoveType.DROPPER)) {
            sender.sendMessage(CommandDisplay.statusDeviceRow(
                    MoveType.DROPPER.displayName(),
                    status.dropperReceivesInWindow(),
                    status.outputCooldownInWindow(),
                    status.inputCooldownInWindow(),
                    config.cooldownTicks(MoveType.DROPPER),
                    true));
        }
        sender.sendMessage(CommandDisplay.statusTotalsRow(
                status.receivesInWindow(),
                status.trackedChunks(),
                status.receivesTotal()));

        // With no recent activity the chunk ranking is never queried.
        if (!status.hasActivity()) {
            sender.sendMessage(CommandDisplay.note("No recent activity."));
            return;
        }

        sendTopChunks(sender, cooldownService, now);
    }

    private static void sendTopChunks(CommandSender sender, CooldownService service, long now) {
        CooldownService.TopChunksResult top = service.topChunks(STATUS_CHUNK_LIMIT, now);
        if (top.entries().isEmpty()) {
            return;
        }
        // The note gives the scanned count, since the ranking then covers only those chunks.
        if (top.truncated()) {
            sender.sendMessage(CommandDisplay.note("Scanned " + top.scanned() + " chunks (cap reached)."));
        }
        // Ranks follow the order topChunks returns, so three entries become ranks 1, 2, 3.
        int rank = 1;
        for (CooldownService.ChunkActivity activity : top.entries()) {
            sender.sendMessage(CommandDisplay.rankLine(
                    rank++,
                    ChunkKey.formatDisplay(activity.chunk()),
                    activity.receives(),
                    activity.outputCooldown(),
                    activity.inputCooldown()));
        }
    }
}
