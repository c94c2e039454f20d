/*
 * Throttles cooldown notifications per chunk before passing them to ActionBarNotifier, which
 * throttles again per player. onCooldownDenial reads the current action-bar config from the plugin
 * on every call and lets at most one alert per chunk through each cooldownMs. It forwards the same
 * timestamp to the notifier. pruneExpired trims both the chunk map and the notifier's player map
 * with one age limit.
 */
package com.alderix.notify;

import com.alderix.AldeRix;
import com.alderix.config.ActionBarConfig;
import com.alderix.model.ChunkKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Location;

public final class CooldownNotifyGate {
    private final AldeRix plugin;
    private final ActionBarNotifier notifier;
    private final Map<ChunkKey, Long> lastNotifyByChunk = new HashMap<>();

    public CooldownNotifyGate(AldeRix plugin, ActionBarNotifier notifier) {
        this.plugin = plugin;
        this.notifier = notifier;
    }

    public void onCooldownDenial(Location location) {
        ActionBarConfig config = plugin.pluginConfig().actionBar();
        if (!config.enabled() || !config.notifyOnCooldown() || location.getWorld() == null) {
            return;
        }

        long now = System.currentTimeMillis();
        ChunkKey key = ChunkKey.of(location.getChunk());
        Long last = lastNotifyByChunk.get(key);
        // A suppressed denial does not update the chunk's timestamp, so the window counts from the
        // last alert actually forwarded.
        if (last != null && now - last < config.cooldownMs()) {
            return;
        }

        lastNotifyByChunk.put(key, now);
        notifier.sendCooldownAlert(location, now);
    }

    public void pruneExpired(long nowMillis, long maxAgeMillis) {
        Iterator<Map.Entry<ChunkKey, Long>> iterator = lastNotifyByChunk.entrySet().iterator();
        while (iterator.hasNext()) {
            // Uses the same strict "older than" rule as ActionBarNotifier.pruneExpired, so both
            // maps age out entries in step.
            if (nowMillis - iterator.next().getValue() > maxAgeMillis) {
                iterator.remove();
            }
        }
        notifier.pruneExpired(nowMillis, maxAgeMillis);
    }
}
