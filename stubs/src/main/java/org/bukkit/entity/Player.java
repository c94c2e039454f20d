// Stand-in for the Paper API (stubs/, see README.md): an online player standing at a location;
// what it is sent is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final Location location;

    public Player(String name, Location location, Set<String> permissions) {
        super(name, permissions);
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void sendActionBar(Component message) {
        Bukkit.getServer().print("[action bar to " + getName() + "] " + plain(message));
    }
}
