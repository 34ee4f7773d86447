// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task: due at a tick, then every period ticks for a timer. */
public class BukkitTask {

    private final Plugin owner;
    final Runnable task;
    final long period;
    long dueTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long dueTick, long period) {
        this.owner = owner;
        this.task = task;
        this.dueTick = dueTick;
        this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
