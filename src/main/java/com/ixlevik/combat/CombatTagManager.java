/*
 * Tracks combat tags as expiry times per player, pairs each fighter with their last opponent, and
 * runs a repeating task that updates action bars and ends tags once they expire. tag(Player,
 * Player) records both players as each other's opponent and then tags each one. isTagged and
 * remainingSeconds also drop expired entries when they find them. start must be called before the
 * action bar updates; stop cancels the task and clears all state.
 */
package com.ixlevik.combat;

import com.ixlevik.LuxLifeSteal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class CombatTagManager {
    private final LuxLifeSteal plugin;
    /**
     * Maps each player to the epoch-millisecond time their tag ends.
     */
    private final Map<UUID, Long> taggedUntil = new HashMap<>();
    /**
     * Holds links in both directions, so each player of a pair points to the other.
     */
    private final Map<UUID, UUID> lastOpponent = new HashMap<>();
    private BukkitTask task;

    public CombatTagManager(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        // Starts at once and repeats every 20 ticks. It loops over a copy of taggedUntil so
        // expired entries can be removed during the loop.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            for (Map.Entry<UUID, Long> entry : new HashMap<>(taggedUntil).entrySet()) {
                UUID uniqueId = entry.getKey();
                long until = entry.getValue();
                Player player = Bukkit.getPlayer(uniqueId);

                if (now >= until) {
                    taggedUntil.remove(uniqueId);
                    if (player != null && player.isOnline()) {
                        // A single space blanks the action bar, which would otherwise keep showing
                        // the last countdown.
                        player.sendActionBar(LegacyComponentSerializer.legacyAmpersand().deserialize(" "));
                        plugin.messages().send(player, "combat.ended");
                    }
                    continue;
                }

                if (player != null && player.isOnline()) {
                    // Rounds up and never shows less than 1; 2300 ms left shows 3.
                    long remaining = Math.max(1L, (long) Math.ceil((until - now) / 1000.0));
                    String line = plugin.messages().get("combat.actionbar", Map.of("%seconds%", String.valueOf(remaining)));
                    player.sendActionBar(LegacyComponentSerializer.legacyAmpersand().deserialize(line));
                }
            }
        }, 0L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        taggedUntil.clear();
        lastOpponent.clear();
    }

    public void tag(Player first, Player second) {
        if (!plugin.combatEnabled()) {
            return;
        }
        lastOpponent.put(first.getUniqueId(), second.getUniqueId());
        lastOpponent.put(second.getUniqueId(), first.getUniqueId());
        tag(first);
        tag(second);
    }

    public void tag(Player player) {
        if (!plugin.combatEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        long newUntil = now + plugin.combatTagSeconds() * 1000L;
        Long previous = taggedUntil.put(player.getUniqueId(), newUntil);
        // The tagged message is sent only for a new or expired tag, so repeated hits refresh the
        // timer without sending it again.
        if (previous == null || previous <= now) {
            plugin.messages().send(
                    player,
                    "combat.tagged",
                    Map.of("%seconds%", String.valueOf(plugin.combatTagSeconds()))
            );
        }
    }

    public void clear(UUID uniqueId) {
        taggedUntil.remove(uniqueId);
        UUID opponent = lastOpponent.remove(uniqueId);
        // The opponent's link is removed only if it still points back to this player, so a newer
        // pairing that opponent made is kept.
        if (opponent != null && uniqueId.equals(lastOpponent.get(opponent))) {
            lastOpponent.remove(opponent);
        }
    }

    public UUID getLastOpponent(UUID uniqueId) {
        return lastOpponent.get(uniqueId);
    }

    public boolean isTagged(UUID uniqueId) {
        Long until = taggedUntil.get(uniqueId);
        if (until == null) {
            return false;
        }
        if (System.currentTimeMillis() >= until) {
            taggedUntil.remove(uniqueId);
            return false;
        }
        return true;
    }

    public long remainingSeconds(UUID uniqueId) {
        Long until = taggedUntil.get(uniqueId);
        if (until == null) {
            return 0L;
        }
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0L) {
            taggedUntil.remove(uniqueId);
            return 0L;
        }
        return Math.max(1L, (long) Math.ceil(remaining / 1000.0));
    }
}
