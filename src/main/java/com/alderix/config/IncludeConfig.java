/*
 * Turns one include entry into an on/off flag plus a cooldown in ticks. The entry may be an
 * integer, a string such as "off" or "20", or a section with cooldown_ticks; every path ends in
 * fromTicks or disabled.
 */
package com.alderix.config;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Per-type include setting. A cooldown of zero or less, {@code off}, or an unparsable value
 * disables the type.
 */
public record IncludeConfig(boolean enabled, int cooldownTicks) {

	public static IncludeConfig parse(ConfigurationSection includeSection, String key) {
		if (includeSection == null || !includeSection.contains(key)) {
			return disabled();
		}

		if (includeSection.isInt(key)) {
			return fromTicks(includeSection.getInt(key));
		}

		if (!includeSection.isConfigurationSection(key)) {
			String raw = includeSection.getString(key);
			if (raw == null) return disabled();
			// Case and surrounding spaces are ignored: " 40 " gives a 40-tick cooldown and "OFF"
			// disables.
			String normalized = raw.trim().toLowerCase(Locale.ROOT);
			if ("off".equals(normalized)) return disabled();
			try {
				return fromTicks(Integer.parseInt(normalized));
			} catch (NumberFormatException ignored) {
				return disabled();
			}
		}

		ConfigurationSection sec = includeSection.getConfigurationSection(key);
		if (sec == null) return disabled();
		// A section without cooldown_ticks reads as 0 and so disables the type.
		return fromTicks(sec.getInt("cooldown_ticks", 0));
	}

	private static IncludeConfig fromTicks(int ticks) {
		// Zero or negative ticks disable the type, so -5 and 0 behave like off.
		if (ticks <= 0) {
			return disabled();
		}
		return new IncludeConfig(true, ticks);
	}

	public static IncludeConfig disabled() {
		return new IncludeConfig(false, 0);
	}
}
