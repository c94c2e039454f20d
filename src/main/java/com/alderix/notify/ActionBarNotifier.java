/*
 * Sends a cooldown action-bar message to players near a location, throttled per player.
 * sendCooldownAlert uses the config set by refresh and finds players inside a box of config radius
 * on each axis around the location. It skips offline players and, when required, players lacking
 * alderix.notify. It also skips anyone alerted within cooldownMs. pruneExpired trims the
 * per-player times, and clearPlayerStateCache empties them.
 */
package com.alderix.notify;

import com.alderix.AldeRix;
import com.alderix.config.ActionBarConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class ActionBarNotifier {
    private static final String NOTIFY_PERMISSION = "alderix.notify";

    private final AldeRix plugin;
    private ActionBarConfig config;
    /**
     * Keyed by player UUID; a time is stored only when a message was actually sent to that player.
     */
    private final Map<UUID, Long> lastAlertByPlayer = new HashMap<>();

    public ActionBarNotifier(AldeRix plugin) {
        this.plugin = plugin;
    }

    public void refresh(ActionBarConfig config) {
        this.config = config;
    }

    public void clearPlayerStateCache() {
        lastAlertByPlayer.clear();
    }

    public void sendCooldownAlert(Location location, long nowMillis) {
        if (config == null || !config.enabled() || !config.notifyOnCooldown() || location.getWorld() == null) {
            return;
        }

        Component message = Component.text("Item flow slowed nearby ", NamedTextColor.YELLOW, TextDecoration.BOLD)
                .append(Component.text("(cooldown active)", NamedTextColor.GOLD));

        double radius = config.radius();
        var nearby = location.getWorld().getNearbyPlayers(location, radius, radius, radius);
        for (Player player : nearby) {
            if (!player.isOnline()) {
                continue;
            }
            if (config.requirePermission() && !player.hasPermission(NOTIFY_PERMISSION)) {
                continue;
            }
            Long lastAlert = lastAlertByPlayer.get(player.getUniqueId());
            // Example: with cooldownMs 3000, last alert at 1000 and now 3500, 2500 < 3000 so the
            // player is skipped; at 4000 the difference is 3000 and they are alerted again.
            if (lastAlert != null && nowMillis - lastAlert < config.cooldownMs()) {
                continue;
            }
            player.sendActionBar(message);
            lastAlertByPlayer.put(player.getUniqueId(), nowMillis);
        }
    }

    /**
     * Removes entries strictly older than maxAgeMillis: with now 10000 and max 5000, an entry at
     * 5000 stays and one at 4999 is removed.
     */
    public void pruneExpired(long nowMillis, long maxAgeMillis) {
        lastAlertByPlayer.entrySet().removeIf(entry -> nowMillis - entry.getValue() > maxAgeMillis);
    }
}
