/*
 * Rewrites legacy keys in the plugin's loaded configuration into their current places, then saves
 * the file and logs once if anything moved. Each step runs only when the old key exists and the
 * new one does not, so a file already using new keys is left alone and a second run changes
 * nothing.
 */
package com.alderix.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** One-time migration of legacy config key names. */
public final class ConfigMigrator {

	private ConfigMigrator() {}

	public static void migrate(JavaPlugin plugin) {
		FileConfiguration cfg = plugin.getConfig();
		boolean changed = false;

		changed |= migrateList(cfg, "exempt_worlds", "exempt.worlds");
		changed |= migrateList(cfg, "exempt_regions", "exempt.regions");

		// Setting the old key to null removes it, so the stats flag is not left in two places.
		if (cfg.contains("stats") && !cfg.contains("performance.stats")) {
			cfg.set("performance.stats", cfg.getBoolean("stats", true));
			cfg.set("stats", null);
			changed = true;
		}

		// The legacy limit_mode text is copied as is into limit_trigger, and the scope becomes
		// global unless one is already set.
		if (cfg.contains("limit_mode") && !cfg.contains("limit_trigger")) {
			String legacy = cfg.getString("limit_mode", "tps");
			cfg.set("limit_trigger", legacy);
			if (!cfg.contains("limit_scope")) {
				cfg.set("limit_scope", "global");
			}
			cfg.set("limit_mode", null);
			changed = true;
		}

		if (cfg.contains("action_bar.on_output_blocked") && !cfg.contains("action_bar.notify_on_cooldown")) {
			cfg.set("action_bar.notify_on_cooldown", cfg.getBoolean("action_bar.on_output_blocked"));
			cfg.set("action_bar.on_output_blocked", null);
			changed = true;
		}

		if (cfg.contains("hotspot.receives_per_minute") && !cfg.contains("hotspot.transfers_per_minute")) {
			cfg.set("hotspot.transfers_per_minute", cfg.getInt("hotspot.receives_per_minute"));
			cfg.set("hotspot.receives_per_minute", null);
			changed = true;
		}

		if (changed) {
			plugin.saveConfig();
			plugin.getLogger().info("Migrated legacy config keys — review config.yml.");
		}
	}

	/**
	 * Returns true whenever the legacy key is removed, even when its list was empty and nothing
	 * was copied, so an empty legacy list still leads to a save.
	 */
	private static boolean migrateList(FileConfiguration cfg, String legacyKey, String targetKey) {
		if (!cfg.contains(legacyKey) || cfg.contains(targetKey)) return false;
		List<String> values = cfg.getStringList(legacyKey);
		if (values.isEmpty()) {
			cfg.set(legacyKey, null);
			return true;
		}
		cfg.set(targetKey, values);
		cfg.set(legacyKey, null);
		return true;
	}
}
