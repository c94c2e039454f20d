/*
 * Builds one read-only snapshot of the plugin's loaded configuration in the constructor, handing
 * each section to its record parser and keeping the results in final fields. The include map holds
 * only hopper blocks and droppers; any other move type reads as disabled. TPS link values are read
 * inline with defaults and floors, and the recover threshold is derived as the engage level plus
 * the margin. Deprecated or removed keys only produce warnings here and are not rewritten.
 */
package com.alderix.config;

import com.alderix.model.MoveType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Immutable, validated snapshot of {@code config.yml}.
 */
public final class PluginConfig {

	/**
	 * EnumMap keyed by move type, holding only the types put in by the constructor.
	 */
	private final Map<MoveType, IncludeConfig> include;

	private final boolean enabled;
	private final boolean debug;

	private final LimitTrigger limitTrigger;
	private final LimitScope limitScope;

	private final double tpsEngageBelow;
	private final int tpsEngageSeconds;
	private final double tpsRecoverMargin;
	private final int tpsRecoverSeconds;
	private final int tpsStartupGraceSeconds;

	private final ActionBarConfig actionBar;
	private final PerformanceConfig performance;
	private final ExemptConfig exempt;
	private final HotspotConfig hotspot;
	private final DropperConfig dropper;

	/**
	 * Reads plugin.getConfig() once into final fields, so later edits to the loaded configuration
	 * show up only in a newly built instance.
	 */
	public PluginConfig(JavaPlugin plugin) {
		FileConfiguration cfg = plugin.getConfig();
		include = new EnumMap<>(MoveType.class);
		ConfigurationSection includeSection = cfg.getConfigurationSection("include");
		include.put(MoveType.HOPPER_BLOCK, IncludeConfig.parse(includeSection, "hopper_blocks"));
		include.put(MoveType.DROPPER, IncludeConfig.parse(includeSection, "droppers"));
		// Warnings are logged after the include entries are parsed and change no field.
		warnRemovedConfig(plugin, cfg, includeSection);

		enabled = cfg.getBoolean("enabled", true);
		debug = cfg.getBoolean("debug", false);

		// Unrecognized strings become TPS and GLOBAL through the enum parsers, with no warning.
		limitTrigger = LimitTrigger.fromConfig(cfg.getString("limit_trigger", "tps"));
		limitScope = LimitScope.fromConfig(cfg.getString("limit_scope", "global"));

		ConfigurationSection tpsLink = cfg.getConfigurationSection("tps_link");
		// Each TPS value gets the same default whether the tps_link section or only its key is
		// missing; engage_below alone has no bound.
		tpsEngageBelow = tpsLink == null ? 18.0 : tpsLink.getDouble("engage_below", 18.0);
		tpsEngageSeconds = Math.max(1, tpsLink == null ? 10 : tpsLink.getInt("engage_seconds", 10));
		// The 0.05 floor keeps the recover threshold above the engage level; with defaults 18.0
		// plus 1.0 gives 19.0.
		tpsRecoverMargin = tpsLink == null ? 1.0 : Math.max(0.05, tpsLink.getDouble("recover_margin", 1.0));
		tpsRecoverSeconds = Math.max(1, tpsLink == null ? 10 : tpsLink.getInt("recover_seconds", 10));
		tpsStartupGraceSeconds = Math.max(0,
				tpsLink == null ? 120 : tpsLink.getInt("startup_grace_seconds", 120));

		// ActionBarConfig takes the whole file and finds its own section, while the other parsers
		// are handed a section that may be null.
		actionBar = ActionBarConfig.from(cfg);
		performance = PerformanceConfig.from(cfg.getConfigurationSection("performance"));

		exempt = ExemptConfig.from(cfg.getConfigurationSection("exempt"));

		hotspot = HotspotConfig.from(cfg.getConfigurationSection("hotspot"));
		dropper = DropperConfig.from(cfg.getConfigurationSection("dropper"));
	}

	// ─── Include / cooldown ──────────────────────────────────────────────────

	public boolean isIncluded(MoveType type) {
		// getOrDefault reports move types that were never put in the map as not included.
		return include.getOrDefault(type, IncludeConfig.disabled()).enabled();
	}

	public IncludeConfig includeConfig(MoveType type) {
		return include.getOrDefault(type, IncludeConfig.disabled());
	}

	public int cooldownTicks(MoveType type) {
		return includeConfig(type).cooldownTicks();
	}

	/**
	 * Walks every MoveType value rather than the map, so a type counts only when it was parsed as
	 * enabled.
	 */
	public int includedTypeCount() {
		int count = 0;
		for (MoveType type : MoveType.values()) {
			if (isIncluded(type)) count++;
		}
		return count;
	}

	public boolean anyEnabled() {
		return includedTypeCount() > 0;
	}

	// ─── General ─────────────────────────────────────────────────────────────

	public boolean enabled() {
		return enabled;
	}

	public boolean debug() {
		return debug;
	}

	// ─── Limiting ────────────────────────────────────────────────────────────

	public LimitTrigger limitTrigger() {
		return limitTrigger;
	}

	public LimitScope limitScope() {
		return limitScope;
	}

	public double tpsEngageBelow() {
		return tpsEngageBelow;
	}

	public int tpsEngageSeconds() {
		return tpsEngageSeconds;
	}

	public double tpsRecoverMargin() {
		return tpsRecoverMargin;
	}

	/**
	 * Example: engage_below 17.5 and recover_margin 1.5 give a threshold of 19.0.
	 */
	public double tpsRecoverThreshold() {
		return tpsEngageBelow + tpsRecoverMargin;
	}

	public int tpsRecoverSeconds() {
		return tpsRecoverSeconds;
	}

	public int tpsStartupGraceSeconds() {
		return tpsStartupGraceSeconds;
	}

	// ─── Notifications / stats ───────────────────────────────────────────────

	public ActionBarConfig actionBar() {
		return actionBar;
	}

	public PerformanceConfig performance() {
		return performance;
	}

	public boolean statsEnabled() {
		return performance.statsEnabled();
	}

	public int maxHoppersPerChunkPerTick() {
		return performance.maxHoppersPerChunkPerTick();
	}

	// ─── Exempt / hotspot ────────────────────────────────────────────────────

	public ExemptConfig exempt() {
		return exempt;
	}

	public HotspotConfig hotspot() {
		return hotspot;
	}

	public DropperConfig dropper() {
		return dropper;
	}

	// ─── Internal ────────────────────────────────────────────────────────────

	private static void warnRemovedConfig(JavaPlugin plugin, FileConfiguration cfg, ConfigurationSection includeSection) {
		// These include entries are never parsed, so they are reported and ignored.
		for (String key : List.of("hopper_minecarts", "dispensers")) {
			if (includeSection != null && includeSection.contains(key)) {
				plugin.getLogger().warning("include." + key + " is no longer supported and will be ignored.");
			}
		}
		if (cfg.contains("limit_mode")) {
			plugin.getLogger().warning("'limit_mode' is deprecated — use limit_trigger and limit_scope.");
		}
		ConfigurationSection actionBarSec = cfg.getConfigurationSection("action_bar");
		if (actionBarSec != null) {
			if (actionBarSec.contains("on_output_blocked")) {
				plugin.getLogger().warning("'action_bar.on_output_blocked' is deprecated — use notify_on_cooldown.");
			}
			if (actionBarSec.contains("on_throttle")) {
				plugin.getLogger().warning("'action_bar.on_throttle' is deprecated — use notify_on_cooldown.");
			}
		}
		ConfigurationSection hotspotSec = cfg.getConfigurationSection("hotspot");
		if (hotspotSec != null && hotspotSec.contains("receives_per_minute")) {
			plugin.getLogger().warning("'hotspot.receives_per_minute' is deprecated — use transfers_per_minute.");
		}
		// dynamic_cooldown is only warned about; no field reads it.
		if (cfg.contains("dynamic_cooldown")) {
			plugin.getLogger().warning("'dynamic_cooldown' is no longer supported and will be ignored.");
		}
		for (String key : List.of("per_type_limits", "max_global_rate", "rate_per_chunk_per_sec",
				"burst_per_chunk", "exempt_name_prefixes")) {
			if (cfg.contains(key)) {
				plugin.getLogger().warning("'" + key + "' is no longer used — see README for migration.");
			}
		}
	}

}
