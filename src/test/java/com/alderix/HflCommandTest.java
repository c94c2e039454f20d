/*
 * Checks /hfl as the server dispatches it, reading each reply from the captured output, where
 * every message is tagged with its recipient. Most commands come from the console, whose commands
 * pass the permission check here. Players are added only where a permission or a location matters.
 * Tests that need counts first run activity(), whose fixed moves give known totals in chunks 0,0
 * and 2,0.
 */
package com.alderix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /hfl through the stand-in server's command dispatch. */
class HflCommandTest {

    @Test
    void refusesSendersWithoutPermissionAndAnswersBadInput() throws Exception {
        try (StandIn s = StandIn.start()) {
            // Guest holds alderix.notify but not alderix.admin, so status is refused.
            Player guest = s.server.addPlayer("Guest", new Location(s.world, 0, 64, 0), Set.of("alderix.notify"));
            s.server.dispatchCommand(guest, "hfl status");
            // No argument, an unknown word, inspect from the console, a non-numeric count and a
            // zero count, each mapping to one reply in this order.
            for (String line : new String[] {"hfl", "hfl bogus", "hfl inspect", "hfl top abc", "hfl top 0"}) {
                s.command(line);
            }
            // The last six output lines, compared in send order.
            assertEquals(String.join("\n",
                    "[to Guest] [HFL] You do not have permission.",
                    "[to CONSOLE] [HFL] Usage: /hfl reload | status | inspect | top [count] | where",
                    "[to CONSOLE] [HFL] Unknown subcommand. Use: reload, status, inspect, top, where",
                    "[to CONSOLE] [HFL] This command can only be used by players.",
                    "[to CONSOLE] [HFL] Invalid number.",
                    "[to CONSOLE] [HFL] Invalid number."),
                    String.join("\n", s.output.subList(s.output.size() - 6, s.output.size())));
        }
    }

    @Test
    void reloadAppliesTheChangedConfigAtOnce() throws Exception {
        try (StandIn s = StandIn.start()) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block dropper = s.place(Material.DROPPER, 0, 64, 0);
            // The file on disk changes before the moves, yet they still follow the loaded config
            // until reload.
            Files.writeString(s.configFile.toPath(), StandIn.config("include.droppers", "off"));

            assertTrue(s.move(chest, dropper));
            assertFalse(s.move(dropper, chest));

            s.command("hfl reload");
            assertTrue(s.printed("[to CONSOLE] [HFL] Configuration reloaded."));
            assertTrue(s.printed("[to CONSOLE] enabled=true, trigger=always, scope=global, hopper=8t"));
            // Dropper limiting is off, so the summary lists no dropper cooldown.
            assertFalse(s.printed("dropper=4t"));
            assertTrue(s.move(chest, dropper));
            // Both directions now pass: the new config took effect without a restart.
            assertTrue(s.move(dropper, chest));
        }
    }

    @Test
    void statusShowsCountsPerDeviceAndBusiestChunks() throws Exception {
        try (StandIn s = StandIn.start("include.hopper_blocks", 20)) {
            s.activity();
            s.command("hfl status");
            // Chunk 0,0 holds the dropper's applied, output and input cooldowns and chunk 2,0 the
            // hopper's, so 0,0 ranks first.
            for (String line : new String[] {"[HFL] Status TPS 20.0", "  Hopper (block)  1 applied · 20t",
                    "  Dropper  1 applied · 1 out · 1 in · 4t", "  Total  2 applied · 2 chunks · 2 applied (all time)",
                    "  1. world chunk 0, 0 · 1 applied · 1 out · 1 in", "  2. world chunk 2, 0 · 1 applied"}) {
                assertTrue(s.printed("[to CONSOLE] " + line), line);
            }
        }
    }

    @Test
    void inspectShowsThePlayersChunk() throws Exception {
        try (StandIn s = StandIn.start("include.hopper_blocks", 20)) {
            s.activity();
            // At x 3, z 3 the admin stands in chunk 0,0, where the dropper activity took place.
            Player admin = s.server.addPlayer("Admin", new Location(s.world, 3, 64, 3), Set.of("alderix.admin"));
            s.server.dispatchCommand(admin, "hfl inspect");
            for (String line : new String[] {"[HFL] Chunk Inspect", "  Location  world chunk 0, 0", "  Limiting here  yes",
                    "  1 applied · 1 out · 1 in", "  Dropper  1 applied · 1 out · 1 in · 4t"}) {
                assertTrue(s.printed("[to Admin] " + line), line);
            }
            // The hopper at x 40 is in chunk 2,0, so no hopper line shows in this chunk.
            assertFalse(s.printed("[to Admin]   Hopper (block)"));
        }
    }

    @Test
    void topListsAsManyChunksAsAsked() throws Exception {
        try (StandIn s = StandIn.start("include.hopper_blocks", 20)) {
            s.command("hfl top");
            // Before any activity the list is empty.
            assertTrue(s.printed("[to CONSOLE]   No cooldown activity recorded."));
            s.activity();
            s.command("hfl top 1");
            assertTrue(s.printed("[to CONSOLE]   Last 60s · top 1"));
            assertTrue(s.printed("[to CONSOLE]   1. world chunk 0, 0 · 1 applied · 1 out · 1 in"));
            // The count caps the list at one chunk, so chunk 2,0 is left out.
            assertFalse(s.printed("2. world"));
        }
    }

    @Test
    void whereNamesTheBusiestChunk() throws Exception {
        try (StandIn s = StandIn.start()) {
            s.command("hfl where");
            // With nothing recorded there is no busiest chunk to name.
            assertTrue(s.printed("[to CONSOLE]   No active chunks detected."));
            s.activity();
            s.command("hfl where");
            assertTrue(s.printed("[to CONSOLE]   Location  world chunk 0, 0"));
            assertTrue(s.printed("[to CONSOLE]   1 applied · 1 out · 1 in"));
        }
    }
}
