/*
 * Decides whether hopper cooldown limiting applies at a location by checking, in order, that the
 * plugin is enabled, the location is not exempt, the trigger is active and, outside GLOBAL scope,
 * that an active hotspot zone covers it. Until refresh supplies a config, every check returns
 * false.
 */
package com.alderix.limit;

import com.alderix.config.LimitScope;
import com.alderix.config.LimitTrigger;
import com.alderix.config.PluginConfig;
import com.alderix.tps.TpsMonitor;

import org.bukkit.Location;

/**
 * Determines whether hopper cooldown limiting should apply at a given location.
 */
public final class LimitDecisionService {

    private PluginConfig config;
    private TpsMonitor tpsMonitor;
    private HotspotLimitService hotspotLimitService;
    private ExemptChecker exemptChecker;

    public void refresh(
            PluginConfig config,
            TpsMonitor tpsMonitor,
            HotspotLimitService hotspotLimitService,
            ExemptChecker exemptChecker) {
        this.config = config;
        this.tpsMonitor = tpsMonitor;
        this.hotspotLimitService = hotspotLimitService;
        this.exemptChecker = exemptChecker;
    }

    public boolean shouldLimitAt(Location location) {
        if (config == null || !config.enabled() || location == null || location.getWorld() == null) {
            return false;
        }
        if (exemptChecker != null && exemptChecker.isExempt(location)) {
            return false;
        }
        if (!triggerActive()) {
            return false;
        }
        // GLOBAL scope limits everywhere once the trigger is on. Any other scope defers to the
        // hotspot zones, and a missing hotspot service means no limit.
        if (config.limitScope() == LimitScope.GLOBAL) {
            return true;
        }
        return hotspotLimitService != null && hotspotLimitService.isInActiveZone(location);
    }

    public boolean tracksHotspotActivity() {
        return config != null && config.enabled() && config.limitScope() == LimitScope.HOTSPOT;
    }

    public boolean isTriggerActive() {
        return config != null && config.enabled() && triggerActive();
    }

    /**
     * Callers check config first. Outside ALWAYS, a missing TPS monitor counts as inactive.
     */
    private boolean triggerActive() {
        if (config.limitTrigger() == LimitTrigger.ALWAYS) {
            return true;
        }
        return tpsMonitor != null && tpsMonitor.triggerActive();
    }
}
