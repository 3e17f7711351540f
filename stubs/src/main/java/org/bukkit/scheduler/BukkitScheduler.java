// Stand-in for the Paper API (org.bukkit.scheduler.BukkitScheduler): sync tasks run on the main
// thread at tick(), async tasks on their own thread.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A task asked for now runs on the next tick, as on a running server.
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Unlike Paper's, this async task is never listed, so cancel() and cancelTasks cannot stop it.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick, -1L);
        new Thread(task, plugin.getName() + " async task").start();
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.owner == plugin) {
                task.cancel();
            }
        });
    }

    /**
     * Runs every task that is due on this tick, on the calling (main) thread.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                tasks.remove(task);
                continue;
            }
            if (task.nextTick > currentTick) {
                continue;
            }
            if (task.period <= 0) {
                tasks.remove(task);
            } else {
                task.nextTick = currentTick + task.period;
            }
            // Errors escape here; Paper catches every Throwable.
            try {
                task.runnable.run();
            } catch (RuntimeException exception) {
                task.owner.getLogger().warning("Task threw an exception: " + exception);
            }
        }
    }
}
