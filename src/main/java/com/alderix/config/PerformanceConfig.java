/*
 * Reads the stats toggle and the per-chunk per-tick hopper cap from the performance section,
 * defaulting to stats on and a cap of 0, with negative caps raised to 0.
 */
package com.alderix.config;

import org.bukkit.configuration.ConfigurationSection;

public record PerformanceConfig(boolean statsEnabled, int maxHoppersPerChunkPerTick) {

	public static PerformanceConfig from(ConfigurationSection sec) {
		if (sec == null) return defaults();
		return new PerformanceConfig(
				sec.getBoolean("stats", true),
				Math.max(0, sec.getInt("max_hoppers_per_chunk_per_tick", 0)));
	}

	public static PerformanceConfig defaults() {
		return new PerformanceConfig(true, 0);
	}
}
