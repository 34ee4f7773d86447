// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event;

/** Kept for the events' getHandlers(); the stand-in dispatches by the handler's parameter type. */
public class HandlerList {
}
