/*
 * Reads hotspot thresholds, using the older receives_per_minute key when transfers_per_minute is
 * absent. Rate and scan interval are raised to at least 1, radius and linger to at least 0.
 */
package com.alderix.config;

import org.bukkit.configuration.ConfigurationSection;

public record HotspotConfig(
		int transfersPerMinute,
		int radiusChunks,
		int lingerSeconds,
		int scanIntervalSeconds) {

	public static HotspotConfig from(ConfigurationSection sec) {
		if (sec == null) return defaults();
		int perMinute = Math.max(1,
				sec.getInt("transfers_per_minute",
						sec.getInt("receives_per_minute", 300)));
		return new HotspotConfig(
				perMinute,
				Math.max(0, sec.getInt("radius_chunks", 1)),
				Math.max(0, sec.getInt("linger_seconds", 30)),
				Math.max(1, sec.getInt("scan_interval_seconds", 5)));
	}

	public static HotspotConfig defaults() {
		return new HotspotConfig(300, 1, 30, 5);
	}
}
