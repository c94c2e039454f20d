/*
 * Checks CooldownService's bookkeeping of dropper activity per chunk. A received item puts the
 * dropper's output on cooldown for 200 ms. Pruning first drops expired cooldowns and, much later,
 * whole idle chunks, while the lifetime receive total stays. The top-chunks report orders chunks
 * by receive count and then by output cooldowns, and leaves out a chunk whose last receive is 61
 * seconds old.
 */
package com.alderix.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alderix.model.ChunkKey;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class CooldownServiceTest {
    private final World world = new World("world");

    @Test
    void pruneDropsExpiredCooldownsThenIdleChunksAndKeepsTotals() {
        CooldownService service = new CooldownService();
        Location at = new Location(world, 1, 64, 1);
        long start = System.currentTimeMillis();
        // The cooldown is expected to end 200 ms after start: it is still on at 199 and off at
        // 200.
        service.onDropperReceived(at, 4, start);
        assertTrue(service.isDropperOutputOnCooldown(at, start + 199));
        assertFalse(service.isDropperOutputOnCooldown(at, start + 200));

        // The first prune removes only the expired cooldown (count 1); the chunk itself stays
        // tracked.
        assertEquals(1, service.pruneExpired(start + 200));
        assertEquals(1, service.serverStatus(start + 200).trackedChunks());

        // Sixteen minutes on, the chunk is idle, so the second prune removes it (count 1 again),
        // yet dropperReceivesTotal keeps its 1.
        long idle = start + 16 * 60_000L;
        assertEquals(1, service.pruneExpired(idle));
        CooldownService.ServerStatus status = service.serverStatus(idle);
        assertEquals(0, status.trackedChunks());
        assertEquals(1, status.dropperReceivesTotal());
    }

    @Test
    void topChunksRankByReceivesThenOutputCooldownsAndSkipIdleOnes() {
        CooldownService service = new CooldownService();
        long now = System.currentTimeMillis();
        // Chunk keys are block x shifted right by 4: 40 gives chunk 2, 20 gives 1, 0 gives 0 and
        // 100 gives 6.
        Location quiet = new Location(world, 100, 64, 0);
        Location tied = new Location(world, 20, 64, 0);
        Location busiest = new Location(world, 40, 64, 0);
        service.onDropperReceived(quiet, 4, now - 61_000L);
        service.onDropperReceived(new Location(world, 0, 64, 0), 4, now);
        service.onDropperReceived(tied, 4, now);
        // This output cooldown breaks the tie between tied and the block at x 0, which also has
        // one receive.
        service.recordDropperOutputCooldown(tied);
        service.onDropperReceived(busiest, 4, now);
        service.onDropperReceived(busiest, 4, now);

        CooldownService.TopChunksResult top = service.topChunks(10, now);
        // Chunk 6 (quiet) is absent because its only receive is 61 seconds old; busiest leads with
        // two receives.
        assertEquals(List.of(new ChunkKey("world", 2, 0), new ChunkKey("world", 1, 0), new ChunkKey("world", 0, 0)),
                top.entries().stream().map(CooldownService.ChunkActivity::chunk).toList());
        // A limit of 1 keeps only the top entry; with a limit of 10 nothing is cut, so truncated
        // is false.
        assertEquals(1, service.topChunks(1, now).entries().size());
        assertFalse(top.truncated());
    }
}
