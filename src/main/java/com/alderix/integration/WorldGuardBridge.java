/*
 * Answers whether a block location lies in a WorldGuard region whose id is on an exemption list,
 * calling WorldGuard and WorldEdit only through reflection. create looks up every method handle
 * once and stores them in an immutable instance. isInAnyNamedRegion then builds a fresh region
 * query per call, converts the Bukkit location and walks the applicable regions through regions().
 * When WorldGuard is absent or disabled, or its API cannot be resolved, an unavailable instance is
 * used instead, and it answers false to every lookup.
 */
package com.alderix.integration;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class WorldGuardBridge {

    private final boolean available;
    private final Object regionContainer;
    private final Method createQuery;
    private final Method adaptBukkitLocation;
    private final Method getApplicableRegions;
    private final Method getId;
    private final Logger logger;

    private WorldGuardBridge(
            boolean available,
            Object regionContainer,
            Method createQuery,
            Method adaptBukkitLocation,
            Method getApplicableRegions,
            Method getId,
            Logger logger
    ) {
        this.available = available;
        this.regionContainer = regionContainer;
        this.createQuery = createQuery;
        this.adaptBukkitLocation = adaptBukkitLocation;
        this.getApplicableRegions = getApplicableRegions;
        this.getId = getId;
        this.logger = logger;
    }

    public static WorldGuardBridge create(Logger logger) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("WorldGuard");
        // A missing or disabled plugin is not an error, so nothing is logged here.
        if (plugin == null || !plugin.isEnabled()) {
            return unavailable();
        }

        try {
            Class<?> worldGuardClass = Class.forName("com.sk89q.worldguard.WorldGuard");
            Object worldGuard = worldGuardClass.getMethod("getInstance").invoke(null);
            Object platform = worldGuard.getClass().getMethod("getPlatform").invoke(worldGuard);
            Object regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);

            Class<?> bukkitAdapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Method adaptBukkitLocation = bukkitAdapterClass.getMethod("adapt", Location.class);

            Method createQuery = regionContainer.getClass().getMethod("createQuery");
            Class<?> queryClass = createQuery.getReturnType();
            // The parameter type for getApplicableRegions is taken from adapt's return type, so
            // the WorldEdit location class never has to be named.
            Class<?> weLocationClass = adaptBukkitLocation.getReturnType();
            Method getApplicableRegions = queryClass.getMethod("getApplicableRegions", weLocationClass);

            Method getId = Class.forName("com.sk89q.worldguard.protection.regions.ProtectedRegion")
                    .getMethod("getId");

            return new WorldGuardBridge(
                    true,
                    regionContainer,
                    createQuery,
                    adaptBukkitLocation,
                    getApplicableRegions,
                    getId,
                    logger
            );
        } catch (ReflectiveOperationException ex) {
            // The warning gives admins the short cause, while the full stack trace goes to FINE
            // below.
            logger.warning("WorldGuard is installed but region checks could not be initialized: "
                    + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            logger.log(Level.FINE, "WorldGuard bridge initialization details", ex);
            return unavailable();
        }
    }

    public static WorldGuardBridge unavailable() {
        // The null handles and logger are never read, because isInAnyNamedRegion returns early
        // when available is false.
        return new WorldGuardBridge(false, null, null, null, null, null, null);
    }

    public boolean available() {
        return available;
    }

    public boolean isInAnyNamedRegion(Location location, Set<String> exemptRegions) {
        // An empty list or a location without a world returns before any reflective call is made.
        if (!available || location.getWorld() == null || exemptRegions.isEmpty()) {
            return false;
        }

        try {
            Object query = createQuery.invoke(regionContainer);
            Object weLocation = adaptBukkitLocation.invoke(null, location);
            Object regionSet = getApplicableRegions.invoke(query, weLocation);

            for (Object region : regions(regionSet)) {
                String id = (String) getId.invoke(region);
                // Ids are lowercased with Locale.ROOT, so the set must hold lowercase names: a
                // region "Spawn" matches an entry "spawn" but not an entry "Spawn".
                if (id != null && exemptRegions.contains(id.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException ex) {
            // A failed lookup counts as not exempt and is logged only at FINE.
            if (logger != null) {
                logger.log(Level.FINE, "WorldGuard region lookup failed", ex);
            }
        }
        return false;
    }

    /**
     * Uses the region set itself if it is Iterable, otherwise the result of its getRegions(). Any
     * other shape raises a ReflectiveOperationException, which isInAnyNamedRegion turns into
     * false.
     */
    private static Iterable<?> regions(Object regionSet) throws ReflectiveOperationException {
        if (regionSet instanceof Iterable<?> iterable) {
            return iterable;
        }
        Method getRegions = regionSet.getClass().getMethod("getRegions");
        Object regions = getRegions.invoke(regionSet);
        if (regions instanceof Iterable<?> iterable) {
            return iterable;
        }
        throw new ReflectiveOperationException("Unsupported ApplicableRegionSet type: "
                + regionSet.getClass().getName());
    }
}
