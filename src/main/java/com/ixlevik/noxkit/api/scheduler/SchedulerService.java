/*
 * Abstracts sync, async, delayed and repeating task scheduling, each returning a cancellable
 * BukkitTask handle.
 */
package com.ixlevik.noxkit.api.scheduler;

import org.bukkit.scheduler.BukkitTask;

public interface SchedulerService {
    BukkitTask runSync(Runnable runnable);
    BukkitTask runAsync(Runnable runnable);
    BukkitTask runLater(Runnable runnable, long delayTicks);
    BukkitTask runTimer(Runnable runnable, long delayTicks, long periodTicks);
}
