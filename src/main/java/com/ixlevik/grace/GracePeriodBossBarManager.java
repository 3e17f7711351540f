/*
 * Drives one Adventure boss bar that counts down the grace period. start schedules update every 20
 * ticks from the first tick on, replacing any earlier timer. Each update either hides the bar from
 * everyone online, when grace has ended or the bar is turned off, or retitles it from
 * grace.bossbar, sets its fill and shows it to all online players. stop cancels the timer and
 * hides the bar.
 */
package com.ixlevik.grace;

import com.ixlevik.LuxLifeSteal;

import java.util.Map;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * One boss bar shared by every online player; showing or hiding it twice is harmless, so no
 * viewer list is kept.
 */
public final class GracePeriodBossBarManager {
    private final LuxLifeSteal plugin;
    private final BossBar bossBar = BossBar.bossBar(Component.empty(), 1.0f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);
    private BukkitTask task;

    public GracePeriodBossBarManager(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::update, 0L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        hideFromAll();
    }

    private void update() {
        if (!plugin.isGracePeriodActive() || !plugin.graceBossBarEnabled()) {
            hideFromAll();
            return;
        }
        String title = plugin.messages().get("grace.bossbar", Map.of("%time%", plugin.graceRemainingFormatted()));
        // The float cast keeps the division fractional: 90 of 360 seconds left gives 0.25.
        float progress = plugin.graceRemainingSeconds() / (float) plugin.graceTotalSeconds();
        bossBar.name(LegacyComponentSerializer.legacyAmpersand().deserialize(title));
        // Adventure rejects progress outside 0 to 1, so the ratio is clamped into that range.
        bossBar.progress(Math.max(0.0f, Math.min(1.0f, progress)));
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.showBossBar(bossBar);
        }
    }

    private void hideFromAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.hideBossBar(bossBar);
        }
    }
}
