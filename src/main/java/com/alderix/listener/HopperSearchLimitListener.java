/*
 * Limits hopper pulls when a hopper searches for a source container. The HIGH handler queues that
 * hopper on HopperCooldownQueue if LimitDecisionService limits its location, and a MONITOR handler
 * records the same searches as hotspot activity. Both handlers act only on SOURCE searches by
 * blocks of type HOPPER. Config and services arrive through refresh, which the HIGH handler
 * assumes has already run.
 */
package com.alderix.listener;

import com.alderix.AldeRix;
import com.alderix.config.PluginConfig;
import com.alderix.limit.HopperCooldownQueue;
import com.alderix.limit.LimitDecisionService;
import com.alderix.model.MoveType;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.HopperInventorySearchEvent;

/**
 * Hopper pull limiting driven by HopperInventorySearchEvent.
 */
public final class HopperSearchLimitListener implements Listener {
    private final AldeRix plugin;
    private PluginConfig config;
    private HopperCooldownQueue hopperCooldownQueue;
    private LimitDecisionService limitDecision;

    public HopperSearchLimitListener(AldeRix plugin) {
        this.plugin = plugin;
    }

    public void refresh(
            PluginConfig config,
            HopperCooldownQueue hopperCooldownQueue,
            LimitDecisionService limitDecision
    ) {
        this.config = config;
        this.hopperCooldownQueue = hopperCooldownQueue;
        this.limitDecision = limitDecision;
    }

    /**
     * Runs after the HIGH handler and ignores cancelled searches; it returns early while config is
     * still null.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperSearchActivity(HopperInventorySearchEvent event) {
        if (config == null || !limitDecision.tracksHotspotActivity()) {
            return;
        }
        if (event.getContainerType() != HopperInventorySearchEvent.ContainerType.SOURCE) {
            return;
        }
        if (event.getBlock().getType() != Material.HOPPER) {
            return;
        }
        plugin.hotspotLimitService().recordActivity(event.getBlock().getLocation());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHopperInventorySearch(HopperInventorySearchEvent event) {
        if (!config.isIncluded(MoveType.HOPPER_BLOCK)) {
            return;
        }
        if (event.getContainerType() != HopperInventorySearchEvent.ContainerType.SOURCE) {
            return;
        }
        // A search that found no source inventory has nothing to pull, so no cooldown is queued.
        if (event.getInventory() == null || event.getBlock().getType() != Material.HOPPER) {
            return;
        }
        if (!limitDecision.shouldLimitAt(event.getBlock().getLocation())) {
            return;
        }

        // Queues rather than applies, with the HOPPER_BLOCK cooldown ticks, unlike the receive
        // path in FlowLimitListener, which calls applyNow.
        hopperCooldownQueue.queue(event.getBlock(), config.cooldownTicks(MoveType.HOPPER_BLOCK));
    }
}
