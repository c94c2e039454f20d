// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
