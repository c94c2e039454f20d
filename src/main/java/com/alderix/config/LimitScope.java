/*
 * Parses the limit scope case-insensitively; only "hotspot" selects HOTSPOT, and null or any other
 * text gives GLOBAL.
 */
package com.alderix.config;

import java.util.Locale;

public enum LimitScope {
	GLOBAL,
	HOTSPOT;

	public static LimitScope fromConfig(String raw) {
		if (raw == null) return GLOBAL;
		String normalized = raw.trim().toLowerCase(Locale.ROOT);
		return "hotspot".equals(normalized) ? HOTSPOT : GLOBAL;
	}
}
