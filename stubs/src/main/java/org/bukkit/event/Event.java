// Stand-in for the Paper API (stubs/, see README.md). The cancelled flag lives here so that each
// Cancellable event shares it.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
