/*
 * Detects Paper once, at construction, by checking whether the server name contains "paper" in any
 * case; both accessors return that stored result.
 */
package com.alderix.util;

import org.bukkit.plugin.java.JavaPlugin;

public final class ServerCapabilities {
    private final boolean paper;

    public ServerCapabilities(JavaPlugin plugin) {
        this.paper = plugin.getServer().getName().toLowerCase().contains("paper");
    }

    public boolean isPaper() {
        return paper;
    }

    /** Whether hopper limits go through {@link org.bukkit.event.inventory.HopperInventorySearchEvent}. */
    public boolean usesPaperHopperSearchLimits() {
        return paper;
    }
}
