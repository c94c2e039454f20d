/*
 * Checks the optional WorldGuard and spark hooks with those plugins hosted beside AldeRix, and
 * that AldeRix still starts and limits without them. The region is added through WorldGuard's API
 * before the server starts. The spark statistic is read live against the hopper queue.
 */
package com.alderix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

import me.lucko.spark.api.SparkProvider;
import me.lucko.spark.api.statistic.Statistic;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

/** WorldGuard and spark, reached by reflection, on their stand-ins. */
class IntegrationTest {

    @Test
    void worldGuardRegionsListedAsExemptAreNotLimited() throws Exception {
        // Region FARM spans x and z 0 to 10 and y 60 to 70; the config names "Farm", so region
        // names match regardless of case.
        WorldGuard.getInstance().getPlatform().getRegionContainer()
                .addRegion(new ProtectedRegion("FARM", "world", new int[] {0, 60, 0}, new int[] {10, 70, 10}));
        try (StandIn s = StandIn.start(List.of("WorldGuard"), "exempt.regions", List.of("Farm"))) {
            // The chest at y 80 is outside the region, so only the dropper's position decides the
            // exemption.
            Block chest = s.place(Material.CHEST, 0, 80, 0);
            assertFalse(s.limited(chest, s.place(Material.DROPPER, 5, 64, 5)));
            assertTrue(s.limited(chest, s.place(Material.DROPPER, 20, 64, 5)));
        }
        // Without WorldGuard the region exempts nothing, and AldeRix still starts.
        try (StandIn s = StandIn.start("exempt.regions", List.of("Farm"))) {
            assertTrue(s.plugin.isEnabled());
            assertTrue(s.limited(s.place(Material.CHEST, 0, 80, 0), s.place(Material.DROPPER, 5, 64, 5)));
        }
    }

    @Test
    void sparkStatisticReadsTheHopperQueueLiveUntilStop() throws Exception {
        try (StandIn s = StandIn.start(List.of("spark"), "include.hopper_blocks", 20)) {
            assertTrue(s.printed("Spark integration active"));
            List<Statistic> statistics = SparkProvider.get().statistics();
            assertEquals(List.of("AldeRix pending hoppers"), statistics.stream().map(Statistic::name).toList());

            Block hopper = s.place(Material.HOPPER, 0, 64, 0);
            assertTrue(s.move(s.place(Material.CHEST, 0, 65, 0), hopper));
            // The search queues the hopper, and the statistic counts it until the next tick
            // flushes the queue.
            s.server.searchSource(hopper);
            assertEquals(1, statistics.get(0).value());
            s.server.tick();
            assertEquals(0, statistics.get(0).value());

            // Stopping the server disables AldeRix, which removes its statistic.
            s.server.stop();
            assertEquals(List.of(), SparkProvider.get().statistics());
        }
    }
}
