// Stand-in for the Paper API (stubs/, see README.md): only the blocks a stand-in world needs.
package org.bukkit;

public enum Material {
    AIR,
    CHEST,
    DISPENSER,
    DROPPER,
    HOPPER
}
