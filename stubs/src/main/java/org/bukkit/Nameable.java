// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit;

public interface Nameable {
    String getCustomName();
}
