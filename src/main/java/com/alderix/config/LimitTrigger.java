/*
 * Parses the limit trigger case-insensitively; only "always" selects ALWAYS, and null or any other
 * text gives TPS.
 */
package com.alderix.config;

import java.util.Locale;

public enum LimitTrigger {
	TPS,
	ALWAYS;

	public static LimitTrigger fromConfig(String raw) {
		if (raw == null) return TPS;
		String normalized = raw.trim().toLowerCase(Locale.ROOT);
		return "always".equals(normalized) ? ALWAYS : TPS;
	}
}
