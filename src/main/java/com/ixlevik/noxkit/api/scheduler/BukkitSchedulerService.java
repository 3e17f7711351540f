/*
 * Runs tasks through the server's Bukkit scheduler and registers each one under the plugin given
 * to the constructor. Every method returns the BukkitTask so callers can cancel it. Delays and
 * periods are counted in server ticks.
 */
package com.ixlevik.noxkit.api.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class BukkitSchedulerService implements SchedulerService {
    private final Plugin plugin;

    public BukkitSchedulerService(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public BukkitTask runSync(Runnable runnable) {
        return plugin.getServer().getScheduler().runTask(plugin, runnable);
    }

    @Override
    public BukkitTask runAsync(Runnable runnable) {
        return plugin.getServer().getScheduler().runTaskAsynchronously(plugin, runnable);
    }

    @Override
    public BukkitTask runLater(Runnable runnable, long delayTicks) {
        return plugin.getServer().getScheduler().runTaskLater(plugin, runnable, delayTicks);
    }

    /**
     * The task starts after delayTicks and then repeats every periodTicks on the main thread until
     * cancelled. For example, 20 and 20 first run after about one second at 20 ticks per second.
     */
    @Override
    public BukkitTask runTimer(Runnable runnable, long delayTicks, long periodTicks) {
        return plugin.getServer().getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks);
    }
}
