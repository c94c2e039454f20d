/*
 * Decides whether a location is exempt, first by world name from ExemptConfig, then by WorldGuard
 * region ids when the config lists any. refresh swaps both sources and replaces null with the
 * empty or unavailable defaults, so isExempt never has to null-check them.
 */
package com.alderix.limit;

import com.alderix.config.ExemptConfig;
import com.alderix.integration.WorldGuardBridge;

import org.bukkit.Location;

public final class ExemptChecker {

    private ExemptConfig config = ExemptConfig.empty();
    private WorldGuardBridge worldGuard = WorldGuardBridge.unavailable();

    public void refresh(ExemptConfig config, WorldGuardBridge worldGuard) {
        this.config = config == null ? ExemptConfig.empty() : config;
        this.worldGuard = worldGuard == null ? WorldGuardBridge.unavailable() : worldGuard;
    }

    public boolean isExempt(Location location) {
        if (location == null || location.getWorld() == null) {
            return false;
        }

        if (config.isWorldExempt(location.getWorld().getName())) {
            return true;
        }

        if (config.hasRegionExemptions()) {
            // If WorldGuard is unavailable, the bridge answers false, so configured region
            // exemptions have no effect.
            return worldGuard.isInAnyNamedRegion(location, config.regions());
        }

        return false;
    }
}
