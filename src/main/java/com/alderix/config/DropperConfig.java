/*
 * Reads whether dropper input is blocked during a cooldown, defaulting to true both when the
 * section is missing and when the key is absent.
 */
package com.alderix.config;

import org.bukkit.configuration.ConfigurationSection;

public record DropperConfig(boolean blockInputDuringCooldown) {

	public static DropperConfig from(ConfigurationSection sec) {
		if (sec == null) return defaults();
		return new DropperConfig(sec.getBoolean("block_input_during_cooldown", true));
	}

	public static DropperConfig defaults() {
		return new DropperConfig(true);
	}
}
