/*
 * Checks that the config readers turn loose YAML values into bounded settings. An include entry is
 * read from a number, from trimmed text or from a section's cooldown_ticks, and each other tested
 * shape gives the disabled value. Zero and negative hotspot and action-bar values are expected to
 * come back as the records given. Exempt worlds are trimmed, matched regardless of case, and may
 * use a "*" wildcard, and unknown enum names fall back to a default.
 */
package com.alderix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigRulesTest {

    @Test
    void includeValueIsTicksTextOrSectionAndAnythingElseDisables() {
        ConfigurationSection include = new ConfigurationSection();
        // Each key holds one shape of include value; "missing" is never set, so parse sees an
        // absent key.
        Map.of("number", 20, "text", " 12 ", "section", Map.of("cooldown_ticks", 6), "off", "OFF",
                "zero", 0, "flag", true, "bare", Map.of("other", 3)).forEach(include::set);

        assertEquals(new IncludeConfig(true, 20), IncludeConfig.parse(include, "number"));
        // The text " 12 " is expected to be trimmed before parsing, giving 12 ticks.
        assertEquals(new IncludeConfig(true, 12), IncludeConfig.parse(include, "text"));
        // A section is read through its cooldown_ticks child; "bare" has no such child and so
        // disables.
        assertEquals(new IncludeConfig(true, 6), IncludeConfig.parse(include, "section"));
        // These cover the text OFF, zero ticks, a boolean, a section without cooldown_ticks and an
        // absent key; the key is the assertion message, so a failure names its case.
        for (String disabled : new String[] {"off", "zero", "flag", "bare", "missing"}) {
            assertEquals(IncludeConfig.disabled(), IncludeConfig.parse(include, disabled), disabled);
        }
        // A null section must give the disabled value rather than throw.
        assertEquals(IncludeConfig.disabled(), IncludeConfig.parse(null, "number"));
    }

    @Test
    void valuesOutOfRangeAreFlooredAndUnknownModesFallBack() {
        YamlConfiguration root = new YamlConfiguration();
        root.set("hotspot", Map.of("transfers_per_minute", 0, "radius_chunks", -2, "scan_interval_seconds", 0));
        root.set("action_bar", Map.of("cooldown_seconds", 0, "radius", 0, "on_throttle", true));
        // Arrays.asList is used because List.of rejects null; the blank and null entries are
        // expected to be dropped, leaving only " Nether ", which must match "NETHER".
        root.set("exempt.worlds", Arrays.asList(" Nether ", "", null));

        assertEquals(new HotspotConfig(1, 0, 30, 1), HotspotConfig.from(root.getConfigurationSection("hotspot")));
        // ActionBarConfig.from takes the root and finds action_bar itself, unlike the two readers
        // beside it.
        assertEquals(new ActionBarConfig(false, true, 1000L, 1, true), ActionBarConfig.from(root));
        ExemptConfig exempt = ExemptConfig.from(root.getConfigurationSection("exempt"));
        assertTrue(exempt.isWorldExempt("NETHER"));
        assertFalse(exempt.isWorldExempt("world"));
        assertEquals(1, exempt.worlds().size());

        // The "*" entry must exempt any world name.
        root.set("exempt.worlds", List.of("*"));
        assertTrue(ExemptConfig.from(root.getConfigurationSection("exempt")).isWorldExempt("anything"));
        // An unknown trigger name falls back to TPS; a scope name is trimmed and matched
        // regardless of case.
        assertEquals(LimitTrigger.TPS, LimitTrigger.fromConfig("bogus"));
        assertEquals(LimitScope.HOTSPOT, LimitScope.fromConfig(" HotSpot "));
    }
}
