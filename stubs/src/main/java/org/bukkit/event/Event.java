// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event;

/** Fired with PluginManager.callEvent; handlers are found by parameter type, not through HandlerList. */
public abstract class Event {

    public abstract HandlerList getHandlers();
}
