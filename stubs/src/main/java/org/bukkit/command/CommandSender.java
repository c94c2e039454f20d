// Stand-in for the Paper API (stubs/, see README.md): a sender whose messages the stand-in server
// prints as plain text, with the permissions it was given ("*" for all).
package org.bukkit.command;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class CommandSender implements Audience {
    private final String name;
    private final Set<String> permissions;

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = Set.copyOf(permissions);
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
