/*
 * Reads the action_bar section into an immutable record, returning fixed defaults when the section
 * is absent and clamping numbers so later code never gets a cooldown under one second or a radius
 * under one.
 */
package com.alderix.config;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public record ActionBarConfig(
		boolean enabled,
		boolean notifyOnCooldown,
		long cooldownMs,
		int radius,
		boolean requirePermission) {

	public static ActionBarConfig from(FileConfiguration cfg) {
		ConfigurationSection sec = cfg.getConfigurationSection("action_bar");
		if (sec == null) return defaults();
		// notify_on_cooldown wins over on_output_blocked, which wins over on_throttle; false only
		// when none is set.
		boolean outputNotify = sec.getBoolean("notify_on_cooldown",
				sec.getBoolean("on_output_blocked",
						sec.getBoolean("on_throttle", false)));
		return new ActionBarConfig(
				sec.getBoolean("enabled", false),
				outputNotify,
				Math.max(1000, sec.getLong("cooldown_seconds", 30) * 1000),
				Math.max(1, sec.getInt("radius", 16)),
				sec.getBoolean("require_permission", true));
	}

	public static ActionBarConfig defaults() {
		return new ActionBarConfig(false, false, 30_000L, 16, true);
	}
}
