/*
 * Applies the life-steal rules. Banned players are refused at pre-login with the ban screen, and
 * each joining player gets a lives record and matching max health. Outside the grace period, a
 * death removes losePerDeath lives from the victim and, when a killer is found, adds stealPerKill
 * to that killer, updating both players' max health and messaging them. A victim left at zero or
 * fewer lives is banned and kicked when banOnZeroLives is set.
 */
package com.ixlevik.listener;

import com.ixlevik.LuxLifeSteal;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public final class LifeStealListener implements Listener {
    private final LuxLifeSteal plugin;

    public LifeStealListener(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // This event fires off the main thread; a stored ban entry refuses the login and shows a
        // ban screen built from that entry.
        plugin.bans().get(event.getUniqueId()).ifPresent(entry -> event.disallow(
                AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                plugin.banScreen(entry.playerName(), entry.reason(), entry.bannedBy(), entry.bannedAt())
        ));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.lives().ensurePlayer(player.getUniqueId());
        plugin.lives().applyMaxHealth(player);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        UUID victimId = victim.getUniqueId();
        if (plugin.isGracePeriodActive()) {
            plugin.combat().clear(victimId);
            return;
        }

        // Without a direct killer, the last opponent gets the kill while the victim is still tagged.
        Player killer = victim.getKiller();
        if (killer == null && plugin.combat().isTagged(victimId)) {
            UUID opponentId = plugin.combat().getLastOpponent(victimId);
            if (opponentId != null) {
                // Bukkit.getPlayer gives null for an opponent who is offline, so such a death
                // rewards no one.
                killer = Bukkit.getPlayer(opponentId);
            }
        }
        // A player never gains from their own death, even as their own last opponent.
        if (killer != null && killer.getUniqueId().equals(victimId)) {
            killer = null;
        }

        // The returned count drives both the death message and the zero-lives ban below.
        int victimLives = plugin.lives().removeLives(victimId, plugin.losePerDeath());
        plugin.lives().applyMaxHealth(victim);
        plugin.messages().send(victim, "death.victim", Map.of("%lives%", String.valueOf(victimLives)));

        if (killer != null) {
            int killerLives = plugin.lives().addLives(killer.getUniqueId(), plugin.stealPerKill());
            plugin.lives().applyMaxHealth(killer);
            plugin.messages().send(killer, "death.killer", Map.of(
                    "%victim%", victim.getName(),
                    "%lives%", String.valueOf(killerLives)
            ));
        }

        // Cleared before the kick, so the quit that the kick fires does not count as a combat
        // logout.
        plugin.combat().clear(victimId);

        if (victimLives <= 0 && plugin.banOnZeroLives()) {
            // The killer's name, or the plugin name when there is none, is stored as who banned
            // and shown on the kick screen.
            String source = killer != null ? killer.getName() : "LuxLifeSteal";
            plugin.bans().ban(victimId, victim.getName(), plugin.zeroLivesReason(), source);
            victim.kickPlayer(plugin.banScreen(victim.getName(), plugin.zeroLivesReason(), source, Instant.now()));
        }
    }
}
