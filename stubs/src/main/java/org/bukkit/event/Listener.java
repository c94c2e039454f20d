// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit.event;

public interface Listener {
}
