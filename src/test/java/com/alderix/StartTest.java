/*
 * Checks the start and stop path and config migration. With no config.yml, the bundled file is
 * saved byte for byte, the TPS timer samples and disabling logs no SEVERE line. Legacy keys are
 * rewritten to their current names with a notice. Where a legacy key sits beside its replacement,
 * the file is left alone and the replacement's value is used.
 */
package com.alderix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alderix.config.LimitTrigger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void enablesFromPluginYmlWithDefaultConfigAndRunningTimersThenStops() throws Exception {
        // A null config writes no file, so the plugin must save its bundled default itself.
        try (StandIn s = new StandIn(null, List.of());
                InputStream shipped = StartTest.class.getResourceAsStream("/config.yml")) {
            assertTrue(s.plugin.isEnabled());
            assertEquals(new String(shipped.readAllBytes(), StandardCharsets.UTF_8), Files.readString(s.configFile.toPath()));

            // The TPS monitor's timer samples the server's TPS once a second.
            s.server.setTps(12.5);
            s.ticks(20);
            assertEquals(12.5, s.plugin.tpsMonitor().lastTps());

            s.server.stop();
            assertFalse(s.plugin.isEnabled());
            // On failure the message carries the whole log.
            assertFalse(s.printed("SEVERE"), String.join("\n", s.output));
        }
    }

    @Test
    void rewritesLegacyKeysAtStart() throws Exception {
        // limit_mode should become limit_trigger, stats performance.stats, exempt_worlds
        // exempt.worlds, on_output_blocked notify_on_cooldown, and receives_per_minute
        // transfers_per_minute.
        String legacy = """
                limit_mode: always
                stats: false
                exempt_worlds: [Nether]
                action_bar:
                  enabled: true
                  on_output_blocked: true
                hotspot:
                  receives_per_minute: 50
                """;
        try (StandIn s = new StandIn(legacy, List.of())) {
            assertTrue(s.printed("Migrated legacy config keys"));
            YamlConfiguration rewritten = YamlConfiguration.loadConfiguration(s.configFile);
            for (String gone : List.of("limit_mode", "stats", "exempt_worlds", "action_bar.on_output_blocked",
                    "hotspot.receives_per_minute")) {
                assertFalse(rewritten.contains(gone), gone);
            }
            assertEquals("always", rewritten.getString("limit_trigger"));
            // limit_scope appears as global although the legacy file had no such key.
            assertEquals("global", rewritten.getString("limit_scope"));
            assertFalse(rewritten.getBoolean("performance.stats", true));
            assertEquals(List.of("Nether"), rewritten.getStringList("exempt.worlds"));
            assertTrue(rewritten.getBoolean("action_bar.notify_on_cooldown"));
            assertEquals(50, rewritten.getInt("hotspot.transfers_per_minute"));
        }
    }

    @Test
    void migrationLeavesLegacyKeysBesideNewOnesAndSavesOnlyOnChange() throws Exception {
        try (StandIn s = new StandIn("limit_mode: always\nlimit_trigger: tps\nexempt_worlds: []\n", List.of())) {
            // The empty legacy list is dropped without writing an empty exempt.worlds.
            assertEquals("limit_mode: always\nlimit_trigger: tps\n", Files.readString(s.configFile.toPath()));
            // limit_mode stays beside the limit_trigger already present, and the new key's value
            // wins: TPS, not always.
            assertEquals(LimitTrigger.TPS, s.plugin.pluginConfig().limitTrigger());

            s.command("hfl reload");
            // Still one notice: reload changed nothing, so only the deprecation warning shows.
            assertEquals(1, s.count("Migrated legacy config keys"));
            assertTrue(s.printed("'limit_mode' is deprecated"));
        }
    }
}
