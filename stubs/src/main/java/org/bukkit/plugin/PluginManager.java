// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Plugins by name, and the event handlers that plugins registered. */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Stand-in only: the plugin is now present (not yet enabled). */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Calls onEnable; a plugin whose onEnable throws is disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable error) {
            server.report("Error occurred while enabling " + plugin.getName(), error);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then drops the plugin's handlers and tasks. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable error) {
            server.report("Error occurred while disabling " + plugin.getName(), error);
        }
        handlers.removeIf(h -> h.plugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    /** Every @EventHandler method with one Event parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    /**
     * Calls, LOWEST to MONITOR, each handler whose parameter type the event is an instance of;
     * ignoreCancelled handlers are skipped once the event is cancelled.
     */
    public void callEvent(Event event) {
        List<Handler> snapshot = new ArrayList<>(handlers);
        for (EventPriority priority : EventPriority.values()) {
            for (Handler handler : snapshot) {
                if (handler.info().priority() != priority || !handler.method().getParameterTypes()[0].isInstance(event)
                        || handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                    continue;
                }
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException error) {
                    server.report("Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler.plugin().getName(), error.getCause());
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                }
            }
        }
    }
}
