/*
 * Holds the world and region names listed under exempt, normalized to trimmed lower-case sets so
 * lookups ignore case. A missing section or list yields empty sets.
 */
package com.alderix.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public record ExemptConfig(Set<String> worlds, Set<String> regions) {

	public static ExemptConfig from(ConfigurationSection sec) {
		if (sec == null) return empty();
		return new ExemptConfig(
				normalizeNames(sec.getStringList("worlds")),
				normalizeNames(sec.getStringList("regions")));
	}

	public static ExemptConfig empty() {
		return new ExemptConfig(Collections.emptySet(), Collections.emptySet());
	}

	public boolean isWorldExempt(String worldName) {
		if (worlds.isEmpty() || worldName == null) return false;
		// A "*" entry exempts every non-null world name.
		if (worlds.contains("*")) return true;
		// Entries are stored lower-cased, so the query is lower-cased too: "World_Nether" matches
		// an entry "world_nether".
		return worlds.contains(worldName.toLowerCase(Locale.ROOT));
	}

	public boolean hasRegionExemptions() {
		return !regions.isEmpty();
	}

	private static Set<String> normalizeNames(List<String> raw) {
		if (raw == null || raw.isEmpty()) return Collections.emptySet();
		Set<String> out = new HashSet<>();
		for (String entry : raw) {
			if (entry == null || entry.isBlank()) continue;
			out.add(entry.trim().toLowerCase(Locale.ROOT));
		}
		// Null and blank entries are dropped and names equal after normalizing collapse into one;
		// Set.copyOf returns an unmodifiable set.
		return out.isEmpty() ? Collections.emptySet() : Set.copyOf(out);
	}
}
