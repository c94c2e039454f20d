// Stand-in for WorldGuard (stubs/, see README.md): a named cuboid of blocks in one world, corners
// included.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

public final class ProtectedRegion {
    private final String id;
    private final String world;
    private final int[] min;
    private final int[] max;

    public ProtectedRegion(String id, String world, int[] corner, int[] otherCorner) {
        this.id = id;
        this.world = world;
        this.min = new int[3];
        this.max = new int[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner[i], otherCorner[i]);
            max[i] = Math.max(corner[i], otherCorner[i]);
        }
    }

    public String getId() {
        return id;
    }

    public String world() {
        return world;
    }

    public boolean contains(Location location) {
        int[] at = {location.x(), location.y(), location.z()};
        for (int i = 0; i < 3; i++) {
            if (at[i] < min[i] || at[i] > max[i]) {
                return false;
            }
        }
        // Also checks the world, unlike WorldGuard, where regions hold no world and each world has
        // its own region manager.
        return world.equals(location.world());
    }
}
