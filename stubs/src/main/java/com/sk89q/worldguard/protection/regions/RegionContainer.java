// Stand-in for WorldGuard (stubs/, see README.md): holds named cuboid regions and answers which
// contain a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

import java.util.ArrayList;
import java.util.List;

public final class RegionContainer {
    private final List<ProtectedRegion> regions = new ArrayList<>();

    /** Adds a region, replacing one of the same id in the same world. */
    public void addRegion(ProtectedRegion region) {
        regions.removeIf(r -> r.getId().equals(region.getId()) && r.world().equals(region.world()));
        regions.add(region);
    }

    public RegionQuery createQuery() {
        return new RegionQuery();
    }

    public final class RegionQuery {
        public List<ProtectedRegion> getApplicableRegions(Location location) {
            return regions.stream().filter(region -> region.contains(location)).toList();
        }
    }
}
