/*
 * Drives the plugin end to end on an in-process test server. Each test places blocks, moves items,
 * advances ticks, then checks move results, hopper cooldown values, plugin state or the printed
 * log. limited() is the shared probe: it feeds a dropper and reports whether its immediate output
 * back is refused. The config starts with limit_trigger always, and each test overrides only the
 * keys it exercises. The expected numbers therefore also rest on the untouched defaults, such as
 * the 4-tick dropper and 8-tick hopper cooldowns seen in the output.
 */
package com.alderix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alderix.limit.CooldownService;
import com.alderix.model.ChunkKey;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

/** Each job fired as the stand-in server's events, through AldeRix as it starts from plugin.yml. */
class FlowLimitTest {

    @Test
    void dropperOutputWaitsOutItsCooldownAndDispensersNever() throws Exception {
        try (StandIn s = StandIn.start()) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block dropper = s.place(Material.DROPPER, 0, 64, 0);
            // The chest-to-dropper move starts the dropper cooldown, so the move back to the chest
            // is refused.
            assertTrue(s.limited(chest, dropper));
            // Dispensing counts as dropper output and is refused while that cooldown runs.
            assertFalse(s.server.dispense(dropper));

            // waitTicks also lets real time pass, which matters here: 5 ticks is 250 ms, past the
            // 4-tick (200 ms) cooldown.
            s.server.waitTicks(5);
            assertTrue(s.server.dispense(dropper));
            assertTrue(s.move(dropper, chest));

            // Dispensers get no cooldown; the input, the dispense and the output all succeed back
            // to back.
            Block dispenser = s.place(Material.DISPENSER, 1, 64, 0);
            assertTrue(s.move(chest, dispenser));
            assertTrue(s.server.dispense(dispenser));
            assertTrue(s.move(dispenser, chest));
        }
    }

    @Test
    void dropperInputDuringCooldownIsRefusedOrRestartsIt() throws Exception {
        try (StandIn s = StandIn.start()) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block dropper = s.place(Material.DROPPER, 0, 64, 0);
            // With the default setting, a second input during the cooldown is refused.
            assertTrue(s.move(chest, dropper));
            assertFalse(s.move(chest, dropper));
        }
        // With that refusal switched off, the input is accepted instead and restarts the cooldown.
        try (StandIn s = StandIn.start("dropper.block_input_during_cooldown", false)) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block dropper = s.place(Material.DROPPER, 0, 64, 0);
            assertTrue(s.move(chest, dropper));
            s.server.waitTicks(3);
            assertTrue(s.move(chest, dropper));
            // 250 ms after the first item, past its 200 ms: the second one restarted the cooldown.
            s.server.waitTicks(2);
            assertFalse(s.move(dropper, chest));
        }
    }

    @Test
    void hopperSearchRaisesRunningCooldownOnNextTickCappedPerChunk() throws Exception {
        // Hopper cooldown raised to 20, and at most one queued hopper per chunk flushed each tick;
        // both hoppers below (x 0 and x 2) sit in chunk 0,0.
        try (StandIn s = StandIn.start("include.hopper_blocks", 20, "performance.max_hoppers_per_chunk_per_tick", 1)) {
            Block first = s.place(Material.HOPPER, 0, 64, 0);
            Block second = s.place(Material.HOPPER, 2, 64, 0);
            for (Block hopper : List.of(first, second)) {
                Block above = s.place(Material.CHEST, hopper.getX(), 65, 0);
                assertTrue(s.move(above, hopper));
                // A receive on a hopper with no running cooldown keeps the game's 8 ticks; the
                // raise comes only from the queue.
                assertEquals(8, hopper.transferCooldown());
                // The search queues the hopper to have its running cooldown raised on the next
                // tick.
                assertTrue(s.server.searchSource(hopper));
            }
            // Still 8, because queued raises are not applied during the search itself.
            assertEquals(8, first.transferCooldown());

            // The flush raises the first to 20; the tick then lowers both by one.
            s.server.tick();
            assertEquals(19, first.transferCooldown());
            // The per-chunk cap of one left the second hopper unraised, so it just counted down
            // from 8 to 7.
            assertEquals(7, second.transferCooldown());

            // A search that finds no source queues nothing.
            Block bare = s.place(Material.HOPPER, 20, 64, 0);
            // A running cooldown that any queued raise would lift to 20; ending at 4 shows nothing
            // was queued.
            bare.transferCooldown(5);
            assertFalse(s.server.searchSource(bare));
            s.server.tick();
            assertEquals(4, bare.transferCooldown());

            // As the game does it: the search, then the pull that starts the cooldown.
            Block puller = s.place(Material.HOPPER, 40, 64, 0);
            Block source = s.place(Material.CHEST, 40, 65, 0);
            assertTrue(s.server.searchSource(puller));
            assertTrue(s.move(source, puller));
            s.server.tick();
            // The search ran before the pull started the cooldown, yet the flush still raised it
            // to 20, then one tick brought it to 19.
            assertEquals(19, puller.transferCooldown());
        }
    }

    @Test
    void hopperReceiveRaisesOnlyARunningCooldownAtOnce() throws Exception {
        try (StandIn s = StandIn.start("include.hopper_blocks", 20)) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block hopper = s.place(Material.HOPPER, 0, 64, 0);
            // The first receive finds no running cooldown and keeps 8.
            assertTrue(s.move(chest, hopper));
            assertEquals(8, hopper.transferCooldown());
            s.ticks(2);
            // After two ticks the cooldown is running at 6, so this receive raises it to 20 at
            // once.
            assertTrue(s.move(chest, hopper));
            assertEquals(20, hopper.transferCooldown());
        }
    }

    @Test
    void tpsTriggerEngagesAndReleasesAfterTheirWindows() throws Exception {
        // One-second engage and recover windows and no startup grace, so only the TPS values and
        // waits below decide the state.
        try (StandIn s = StandIn.start("limit_trigger", "tps", "tps_link.engage_seconds", 1,
                "tps_link.recover_seconds", 1, "tps_link.startup_grace_seconds", 0)) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block dropper = s.place(Material.DROPPER, 0, 64, 0);
            s.server.setTps(10);
            // Low TPS does not engage at once: after 25 ticks nothing is limited yet, and only
            // after 45 in all has it engaged.
            s.server.waitTicks(25);
            assertFalse(s.limited(chest, dropper));

            s.server.waitTicks(20);
            assertTrue(s.printed("TPS-linked cooldown engaged (TPS 10.0)"));
            s.server.waitTicks(5);
            assertTrue(s.limited(chest, dropper));

            // Between engage_below and the recover threshold (19.0) the state holds.
            s.server.setTps(18.5);
            s.server.waitTicks(45);
            assertTrue(s.plugin.tpsMonitor().triggerActive());
            // 19 reaches the recover threshold, so after the recover window the trigger releases.
            s.server.setTps(19);
            s.server.waitTicks(45);
            assertTrue(s.printed("TPS-linked cooldown released (TPS 19.0)"));
            s.server.waitTicks(5);
            assertFalse(s.limited(chest, dropper));
        }
    }

    @Test
    void tpsTriggerNeverEngagesDuringStartupGrace() throws Exception {
        // The default startup grace is left in place; 45 ticks at TPS 5 fall inside it, so nothing
        // engages.
        try (StandIn s = StandIn.start("limit_trigger", "tps", "tps_link.engage_seconds", 1)) {
            s.server.setTps(5);
            s.server.waitTicks(45);
            assertFalse(s.plugin.tpsMonitor().triggerActive());
            assertFalse(s.printed("engaged"));
        }
    }

    @Test
    void hotspotScopeLimitsOnlyWithinRadiusOfABusyChunk() throws Exception {
        // Two transfers a minute makes a chunk busy, and the zones are rescanned every second,
        // that is every 20 ticks.
        try (StandIn s = StandIn.start("limit_scope", "hotspot", "hotspot.transfers_per_minute", 2,
                "hotspot.scan_interval_seconds", 1)) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            Block busy = s.place(Material.DROPPER, 0, 64, 0);
            // Below the threshold the chunk is no hotspot: nothing is limited, and the scan after
            // 20 ticks finds no zone.
            assertFalse(s.limited(chest, busy));
            s.ticks(20);
            assertFalse(s.plugin.hotspotLimitService().isInActiveZone(busy.getLocation()));

            // One more transfer reaches the threshold, so the next scan marks a zone around chunk
            // 0,0.
            assertTrue(s.move(chest, busy));
            s.ticks(20);
            // Block 16,16 is in chunk 1,1, inside the zone's radius, and is limited; block 32,0 is
            // in chunk 2,0, outside it.
            assertTrue(s.limited(chest, s.place(Material.DROPPER, 16, 64, 16)));
            assertFalse(s.limited(chest, s.place(Material.DROPPER, 32, 64, 0)));
        }
    }

    @Test
    void exemptWorldsAreNeverLimited() throws Exception {
        // The config names "Nether" and the world is "nether", so exempt world names match
        // regardless of case.
        try (StandIn s = StandIn.start("exempt.worlds", List.of("Nether"))) {
            Block chest = s.place(Material.CHEST, 0, 65, 0);
            assertTrue(s.limited(chest, s.place(Material.DROPPER, 0, 64, 0)));

            Block netherDropper = s.server.world("nether").getBlockAt(0, 64, 0);
            netherDropper.setType(Material.DROPPER);
            assertFalse(s.limited(chest, netherDropper));
        }
    }

    @Test
    void actionBarAlertsNearbyPermittedPlayersOncePerCooldown() throws Exception {
        // Runs once requiring alderix.notify and once not, to show the permission gate.
        for (boolean requirePermission : new boolean[] {true, false}) {
            try (StandIn s = StandIn.start("action_bar.enabled", true, "action_bar.notify_on_cooldown", true,
                    "action_bar.require_permission", requirePermission)) {
                // Alice is nearby with the notify permission, Bob is nearby without it, and Carol,
                // 40 blocks off, is out of range in both runs.
                s.server.addPlayer("Alice", new Location(s.world, 5, 64, 5), Set.of("alderix.notify"));
                s.server.addPlayer("Bob", new Location(s.world, -5, 60, 0), Set.of());
                s.server.addPlayer("Carol", new Location(s.world, 40, 64, 0), Set.of("alderix.notify"));
                Block chest = s.place(Material.CHEST, 0, 65, 0);
                Block dropper = s.place(Material.DROPPER, 0, 64, 0);
                assertTrue(s.limited(chest, dropper));
                assertFalse(s.move(dropper, chest));
                // Another chunk passes the chunk gate, but each player was alerted just now.
                assertTrue(s.limited(chest, s.place(Material.DROPPER, -2, 64, 0)));

                // Exactly one alert per player, despite two cooldown events.
                assertEquals(1, s.count("[action bar to Alice] Item flow slowed nearby (cooldown active)"));
                assertEquals(requirePermission ? 0 : 1, s.count("[action bar to Bob]"));
                assertEquals(0, s.count("[action bar to Carol]"));
            }
        }
    }

    @Test
    void debugLogsCooldownsAndProbeCountsOnlyWhenOn() throws Exception {
        // activity() gives a dropper receive and a denied input in chunk 0,0 and hopper receives
        // at x 40; 100 ticks cover the 5-second probe report.
        for (boolean debug : new boolean[] {true, false}) {
            try (StandIn s = StandIn.start("debug", debug, "include.hopper_blocks", 20)) {
                s.activity();
                s.ticks(100);

                assertEquals(debug, s.printed("[debug] cooldown: dropper received @ 0,64,0 cooldown_ticks=4"));
                assertEquals(debug, s.printed("[debug] cooldown: dropper input denied @ 0,64,0"));
                assertEquals(debug, s.printed("[debug] cooldown: hopper received @ 40,64,0 cooldown_ticks=20"));
                assertEquals(debug, s.printed("[debug] IMIE probe (5s): events=5 "));
                // Exactly the four lines above, and nothing else, are logged at debug level.
                assertEquals(debug ? 4 : 0, s.count("[debug]"));
            }
        }
    }

    @Test
    void statsCountEachCooldownPerChunkUnlessOff() throws Exception {
        for (boolean stats : new boolean[] {true, false}) {
            try (StandIn s = StandIn.start("performance.stats", stats, "include.hopper_blocks", 20)) {
                s.activity();

                long now = System.currentTimeMillis();
                CooldownService.ServerStatus status = s.plugin.cooldownService().serverStatus(now);
                // Order: hopper receives, dropper receives, output and input cooldowns, tracked
                // chunks (0,0 and 2,0). Only receives that applied a cooldown count, so the
                // hopper's first receive, which kept 8 ticks, does not.
                assertEquals(stats ? List.of(1, 1, 1, 1, 2) : List.of(0, 0, 0, 0, 0),
                        List.of(status.hopperReceivesInWindow(), status.dropperReceivesInWindow(),
                                status.outputCooldownInWindow(), status.inputCooldownInWindow(), status.trackedChunks()));
                assertEquals(stats ? 2 : 0, status.receivesTotal());
                CooldownService.ChunkActivity chunk = s.plugin.cooldownService().chunkActivity(new ChunkKey("world", 0, 0), now);
                // With stats off no chunk is tracked, so chunkActivity returns null, shown here as
                // -1.
                assertEquals(stats ? 1 : -1, chunk == null ? -1 : chunk.dropperReceives());
            }
        }
    }
}
