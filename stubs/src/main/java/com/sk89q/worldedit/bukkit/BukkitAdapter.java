// Stand-in for WorldEdit (stubs/, see README.md).
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location location) {
        // Keeps only the world name and floored block coordinates, unlike WorldEdit's Location,
        // which has exact doubles, yaw and pitch.
        return new Location(location.getWorld().getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
