// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Ticks are run by the console or a test (tick()). Delays count in ticks, at least 1. Async tasks
 * are queued, then run one after another on their own thread; awaitAsync() hands the queued ones
 * to that thread and waits for all of them.
 */
public class BukkitScheduler {

    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Queue<BukkitTask> queuedAsync = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "async-tasks");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick, 0);
        queuedAsync.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.getOwner() == plugin) task.cancel();
        });
    }

    /** Stand-in only: the next tick; runs the tasks due, in order. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask task : tasks) {
            if (task.dueTick <= currentTick) due.add(task);
        }
        due.sort(Comparator.comparingLong(task -> task.dueTick));
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            run(task);
            if (task.period > 0) task.dueTick = currentTick + task.period; else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** Stand-in only: hands the queued async tasks to their thread and waits until every one has finished (they run in order, so a last no-op). */
    public void awaitAsync() {
        if (async.isShutdown()) return;
        for (BukkitTask queued; (queued = queuedAsync.poll()) != null; ) {
            BukkitTask task = queued;
            async.execute(() -> run(task));
        }
        try {
            async.submit(() -> { }).get();
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** Stand-in only: waits for the async work, then stops its thread. */
    public void shutdown() {
        awaitAsync();
        async.shutdown();
    }

    private void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (Throwable error) {
            server.report("Task of " + task.getOwner().getName() + " threw", error);
        }
    }
}
