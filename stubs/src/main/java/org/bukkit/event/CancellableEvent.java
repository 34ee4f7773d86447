// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event;

/** Stand-in only: the cancelled flag (and a handler list) that the cancellable events share. */
public abstract class CancellableEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
