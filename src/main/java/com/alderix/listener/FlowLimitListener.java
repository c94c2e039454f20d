/*
 * Throttles item flow through hoppers and droppers by listening to inventory-move and dispense
 * events. Each event becomes a MoveContext holding a type, location and direction. Most come from
 * MoveClassifier, but hopper receipts come from classifyHopperReceive, and LimitDecisionService
 * decides whether that location is limited. Dropper moves are checked at HIGH priority against
 * CooldownService, and denied moves are recorded, passed to CooldownNotifyGate and cancelled.
 * Hopper receipts are handed to HopperCooldownQueue at MONITOR, where other handlers also feed
 * hotspot activity tracking and the debug probe. All collaborators except the plugin and
 * capabilities arrive through refresh, which most handlers assume has already run.
 */
package com.alderix.listener;

import com.alderix.AldeRix;
import com.alderix.config.PluginConfig;
import com.alderix.debug.MoveDebugProbe;
import com.alderix.limit.CooldownService;
import com.alderix.limit.HopperCooldownQueue;
import com.alderix.limit.LimitDecisionService;
import com.alderix.model.MoveDirection;
import com.alderix.model.MoveType;
import com.alderix.notify.CooldownNotifyGate;
import com.alderix.util.MoveClassifier;
import com.alderix.util.ServerCapabilities;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.InventoryHolder;

public final class FlowLimitListener implements Listener {
    private final AldeRix plugin;
    private final ServerCapabilities capabilities;
    /**
     * These fields are replaced together by refresh; the probe and activity handlers return early
     * while config is null, and the other handlers read them without a check.
     */
    private PluginConfig config;
    private CooldownService cooldownService;
    private CooldownNotifyGate notifyGate;
    private HopperCooldownQueue hopperCooldownQueue;
    private LimitDecisionService limitDecision;

    public FlowLimitListener(AldeRix plugin, ServerCapabilities capabilities) {
        this.plugin = plugin;
        this.capabilities = capabilities;
    }

    /**
     * Swaps in a whole new set of collaborators at once, so new config and services apply from the
     * next event without registering this listener again.
     */
    public void refresh(
            PluginConfig config,
            CooldownService cooldownService,
            CooldownNotifyGate notifyGate,
            HopperCooldownQueue hopperCooldownQueue,
            LimitDecisionService limitDecision
    ) {
        this.config = config;
        this.cooldownService = cooldownService;
        this.notifyGate = notifyGate;
        this.hopperCooldownQueue = hopperCooldownQueue;
        this.limitDecision = limitDecision;
    }

    /**
     * Runs last with ignoreCancelled false, so the probe sees every move event, including ones
     * cancelled earlier, and records only whether MoveClassifier recognised it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onInventoryMoveProbe(InventoryMoveItemEvent event) {
        if (config == null || !config.debug()) {
            return;
        }
        MoveDebugProbe probe = plugin.moveDebugProbe();
        if (probe != null) {
            probe.recordInventoryMove(MoveClassifier.classifyInventoryMove(
                    event,
                    capabilities.usesPaperHopperSearchLimits()
            ).isPresent());
        }
    }

    /**
     * Runs after the HIGH handlers and skips cancelled events, so moves denied by onInventoryMove
     * are not counted as activity.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTransferActivity(InventoryMoveItemEvent event) {
        if (config == null || !limitDecision.tracksHotspotActivity()) {
            return;
        }

        // A hopper destination takes precedence: the move is recorded at the receiving hopper and
        // the general classifier is not consulted.
        Optional<MoveClassifier.MoveContext> hopperCtx = classifyHopperReceive(event);
        if (hopperCtx.isPresent()) {
            plugin.hotspotLimitService().recordActivity(hopperCtx.get().location());
            return;
        }

        Optional<MoveClassifier.MoveContext> context = MoveClassifier.classifyInventoryMove(
                event,
                capabilities.usesPaperHopperSearchLimits()
        );
        // Only items entering a dropper count as dropper activity here; dropper output and other
        // classified moves record nothing.
        if (context.isPresent() && context.get().type() == MoveType.DROPPER
                && context.get().direction() == MoveDirection.INPUT) {
            plugin.hotspotLimitService().recordActivity(context.get().location());
        }
    }

    /**
     * Applies the hopper cooldown only after the move has gone through, because MONITOR with
     * ignoreCancelled true sees only moves that nothing cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperReceiveMove(InventoryMoveItemEvent event) {
        Optional<MoveClassifier.MoveContext> hopperCtx = classifyHopperReceive(event);
        if (hopperCtx.isEmpty() || !config.isIncluded(MoveType.HOPPER_BLOCK)) {
            return;
        }
        if (!limitDecision.shouldLimitAt(hopperCtx.get().location())) {
            return;
        }

        // Reads the destination holder from the event again and uses its block when it is a
        // Hopper; otherwise the context location's block is used, with the HOPPER_BLOCK cooldown
        // ticks.
        hopperCooldownQueue.applyNow(
                event.getDestination().getHolder(false) instanceof Hopper hopper
                        ? hopper.getBlock()
                        : hopperCtx.get().location().getBlock(),
                config.cooldownTicks(MoveType.HOPPER_BLOCK)
        );
    }

    /**
     * Checks dropper moves before the MONITOR listeners see them; contexts that are not DROPPER
     * are filtered out in handleDropperCooldown.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        if (!config.isIncluded(MoveType.DROPPER)) {
            return;
        }

        Optional<MoveClassifier.MoveContext> context = MoveClassifier.classifyInventoryMove(
                event,
                capabilities.usesPaperHopperSearchLimits()
        );
        if (context.isEmpty()) {
            return;
        }

        handleDropperCooldown(event, context.get());
    }

    /**
     * Covers dispensing, which raises BlockDispenseEvent rather than an inventory move; it applies
     * the same output rule as handleDropperCooldown and has no input side.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        if (!config.isIncluded(MoveType.DROPPER)) {
            return;
        }

        Optional<MoveClassifier.MoveContext> context = MoveClassifier.fromDispense(event);
        if (context.isEmpty()) {
            return;
        }

        MoveClassifier.MoveContext ctx = context.get();
        if (ctx.type() != MoveType.DROPPER || !limitDecision.shouldLimitAt(ctx.location())) {
            return;
        }

        // A denial is recorded and announced before cancelling; when no cooldown is active the
        // dispense proceeds and this handler changes no state.
        if (cooldownService.isDropperOutputOnCooldown(ctx.location(), System.currentTimeMillis())) {
            cooldownService.recordDropperOutputCooldown(ctx.location());
            notifyGate.onCooldownDenial(ctx.location());
            event.setCancelled(true);
        }
    }

    /**
     * Enforces the dropper cooldown for one classified move: OUTPUT during cooldown is cancelled,
     * INPUT during cooldown is cancelled only if blockInputDuringCooldown is set, and every
     * accepted INPUT is reported through onDropperReceived with the DROPPER cooldown ticks and the
     * current time.
     */
    private void handleDropperCooldown(InventoryMoveItemEvent event, MoveClassifier.MoveContext ctx) {
        if (ctx.type() != MoveType.DROPPER || !limitDecision.shouldLimitAt(ctx.location())) {
            return;
        }

        // One timestamp is read and reused, so the cooldown check and onDropperReceived use the
        // same instant.
        long now = System.currentTimeMillis();
        boolean inCooldown = cooldownService.isDropperOutputOnCooldown(ctx.location(), now);

        // Output outside a cooldown falls through and, not being INPUT, skips the block below, so
        // nothing is recorded for it.
        if (ctx.direction() == MoveDirection.OUTPUT && inCooldown) {
            cooldownService.recordDropperOutputCooldown(ctx.location());
            notifyGate.onCooldownDenial(ctx.location());
            event.setCancelled(true);
            return;
        }

        if (ctx.direction() == MoveDirection.INPUT) {
            // Input is blocked only when the config opts in; otherwise items keep entering during
            // cooldown and are reported below like any other receipt.
            if (config.dropper().blockInputDuringCooldown() && inCooldown) {
                cooldownService.recordDropperInputCooldown(ctx.location());
                notifyGate.onCooldownDenial(ctx.location());
                event.setCancelled(true);
                if (config.debug()) {
                    plugin.debug("cooldown: dropper input denied @ "
                            + ctx.location().getBlockX() + "," + ctx.location().getBlockY() + "," + ctx.location().getBlockZ());
                }
                return;
            }

            int cooldown = config.cooldownTicks(MoveType.DROPPER);
            // Reached for every accepted input, including inputs that arrive while a cooldown is
            // already running.
            cooldownService.onDropperReceived(ctx.location(), cooldown, now);
            if (config.debug()) {
                plugin.debug("cooldown: dropper received @ "
                        + ctx.location().getBlockX() + "," + ctx.location().getBlockY() + "," + ctx.location().getBlockZ()
                        + " cooldown_ticks=" + cooldown);
            }
        }
    }

    /**
     * Builds a hopper INPUT context for any move whose destination holder is a Hopper, without
     * using MoveClassifier; the material check requires the block itself to be a hopper, and
     * getHolder(false) reads the holder without a block-state snapshot.
     */
    private Optional<MoveClassifier.MoveContext> classifyHopperReceive(InventoryMoveItemEvent event) {
        InventoryHolder holder = event.getDestination().getHolder(false);
        if (holder instanceof Hopper hopper && hopper.getBlock().getType() == Material.HOPPER) {
            return Optional.of(new MoveClassifier.MoveContext(
                    MoveType.HOPPER_BLOCK,
                    hopper.getLocation(),
                    null,
                    MoveDirection.INPUT
            ));
        }
        return Optional.empty();
    }
}
