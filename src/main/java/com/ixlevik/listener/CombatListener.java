/*
 * Tags player-versus-player combat and punishes leaving while tagged. onDamage skips non-player
 * and self damage, cancels every PvP hit during the grace period with a notice to the attacker,
 * and otherwise tags both players. onQuit takes the penalty lives from a tagged, unbanned player
 * when logout punishment is on, bans them at zero or fewer lives when that setting is on, and
 * always clears their tag.
 */
package com.ixlevik.listener;

import com.ixlevik.LuxLifeSteal;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class CombatListener implements Listener {
    private final LuxLifeSteal plugin;

    public CombatListener(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled, hits already cancelled elsewhere neither tag anyone nor trigger the
     * grace notice.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim) || !(event.getDamager() instanceof Player attacker)) {
            return;
        }
        if (victim.getUniqueId().equals(attacker.getUniqueId())) {
            return;
        }
        if (plugin.isGracePeriodActive()) {
            event.setCancelled(true);
            plugin.messages().send(attacker, "grace.damage-blocked");
            return;
        }
        plugin.combat().tag(attacker, victim);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uniqueId = player.getUniqueId();
        // A player who is already banned loses no more lives here.
        if (plugin.combat().isTagged(uniqueId) && plugin.combatPunishLogout() && !plugin.bans().isBanned(uniqueId)) {
            int lives = plugin.lives().removeLives(uniqueId, plugin.combatLogoutPenaltyLives());
            // The player is already leaving, so the ban needs no kick.
            if (lives <= 0 && plugin.banOnZeroLives()) {
                plugin.bans().ban(uniqueId, player.getName(), plugin.zeroLivesReason(), "LuxLifeSteal");
            }
        }
        plugin.combat().clear(uniqueId);
    }
}
