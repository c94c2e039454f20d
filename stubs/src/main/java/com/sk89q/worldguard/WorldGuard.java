// Stand-in for WorldGuard (stubs/, see README.md): the way in to its region container, which the
// plug-in reaches by reflection only.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    private final Platform platform = new Platform();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public Platform getPlatform() {
        return platform;
    }

    public static final class Platform {
        private final RegionContainer regionContainer = new RegionContainer();

        public RegionContainer getRegionContainer() {
            return regionContainer;
        }
    }
}
