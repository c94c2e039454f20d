// Stand-in for the Paper API (stubs/, see README.md): the enabled plug-ins by name, and the event
// handlers they registered, called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Enables the plug-in; one that fails to enable is disabled again and the error printed. */
    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException ex) {
            Bukkit.getServer().print("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + ex);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        Bukkit.getServer().print("[INFO] Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException ex) {
            Bukkit.getServer().print("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + ex);
        }
        handlers.removeIf(handler -> handler.plugin() == plugin);
        Bukkit.getServer().getScheduler().cancelTasks(plugin);
    }

    /** Disables every plug-in, the last enabled first. */
    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            disablePlugin(enabled.get(i));
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, unlike Bukkit, which also registers non-public declared
        // handlers; a handler with the wrong parameters is skipped silently here, where Bukkit
        // logs it.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        // A stable sort: handlers of one priority keep the order they were registered in.
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Throwable cause = ex instanceof InvocationTargetException ite ? ite.getCause() : ex;
                Bukkit.getServer().print("[SEVERE] Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName() + ": " + cause);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }
}
