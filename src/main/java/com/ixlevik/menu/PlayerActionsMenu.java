/*
 * Gives an admin four actions on one player, looked up by UUID: add a life, remove a life, set
 * lives to the maximum, or revive. Each render looks the target up as an OfflinePlayer and builds
 * placeholders for name, lives and limits. Every action changes lives or bans, updates the
 * target's max health if online, messages the admin and refreshes. Removing the last life can also
 * ban and kick the target when banOnZeroLives() is true. The parent back button sits in slot 18.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerActionsMenu extends Menu {

    private final LuxLifeSteal plugin;
    private final UUID targetId;

    @Position(10)
    private Button addLifeButton;

    @Position(12)
    private Button removeLifeButton;

    @Position(14)
    private Button setMaxButton;

    @Position(16)
    private Button reviveButton;

    public PlayerActionsMenu(LuxLifeSteal plugin, Menu parent, UUID targetId) {
        super(parent);
        this.plugin = plugin;
        this.targetId = targetId;
        setTitle(plugin.gui().mini("player-actions.title"));
        setSize(27);
        setAutoParentBackButton(true);
        setBackButtonSlot(18);
    }

    @Override
    protected void prepareButtons(Player viewer) {
        clearButtons();

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetId);
        // A null name becomes "Unknown"; the actions below capture this value and also use it as
        // the name stored with a ban.
        String targetName = target.getName() == null ? "Unknown" : target.getName();
        int lives = plugin.lives().getLives(targetId);
        Map<String, String> placeholders = Map.of(
                "%target%", targetName,
                "%lives%", String.valueOf(lives),
                "%max_lives%", String.valueOf(plugin.maxLives()),
                "%start_lives%", String.valueOf(plugin.startingLives())
        );

        // Fill every slot not taken by an action or the back button with a filler pane
        for (int i = 0; i < getSize(); i++) {
            // These are the four action slots plus back-button slot 18, which is set in the
            // constructor.
            if (i == 10 || i == 12 || i == 14 || i == 16 || i == 18) {
                continue;
            }
            addButton(i, Button.makeSimple(Material.BLACK_STAINED_GLASS_PANE, " ", " "));
        }

        this.addLifeButton = plugin.gui().button("player-actions.buttons.add-life", placeholders, (player, click) -> {
            int newLives = plugin.lives().addLives(targetId, 1);
            // Passes fillToFull as true, as the set-max and revive actions also do; only removing
            // a life passes false.
            applyLiveHealth(target, true);
            plugin.messages().send(
                    player,
                    "admin.lives-updated",
                    Map.of("%target%", targetName, "%lives%", String.valueOf(newLives))
            );
            refresh(player);
        });

        this.removeLifeButton = plugin.gui().button("player-actions.buttons.remove-life", placeholders, (player, click) -> {
            int newLives = plugin.lives().removeLives(targetId, 1);
            applyLiveHealth(target, false);
            plugin.messages().send(
                    player,
                    "admin.lives-updated",
                    Map.of("%target%", targetName, "%lives%", String.valueOf(newLives))
            );
            // Out of lives: ban and kick the target if configured to do so
            if (newLives <= 0 && plugin.banOnZeroLives()) {
                plugin.bans().ban(targetId, targetName, plugin.zeroLivesReason(), player.getName());
                // Both checks must pass before the kick, so an offline target is only banned.
                if (target.isOnline() && target.getPlayer() != null) {
                    target.getPlayer().kickPlayer(plugin.banScreen(
                            targetName,
                            plugin.zeroLivesReason(),
                            player.getName(),
                            Instant.now()
                    ));
                }
            }
            refresh(player);
        });

        this.setMaxButton = plugin.gui().button("player-actions.buttons.set-max", placeholders, (player, click) -> {
            plugin.lives().setLives(targetId, plugin.maxLives());
            applyLiveHealth(target, true);
            // The message reports plugin.maxLives() directly rather than a value returned by
            // setLives.
            plugin.messages().send(
                    player,
                    "admin.lives-updated",
                    Map.of("%target%", targetName, "%lives%", String.valueOf(plugin.maxLives()))
            );
            refresh(player);
        });

        this.reviveButton = plugin.gui().button("player-actions.buttons.revive", placeholders, (player, click) -> {
            plugin.bans().unban(targetId);
            // Lives are reset only when they are at or below zero, so a revived player with lives
            // left keeps them. Unlike the banned list, no floor of 1 is applied to startingLives()
            // here.
            if (plugin.lives().getLives(targetId) <= 0) {
                plugin.lives().setLives(targetId, plugin.startingLives());
            }
            applyLiveHealth(target, true);
            plugin.messages().send(
                    player,
                    "admin.player-revived",
                    Map.of("%target%", targetName)
            );
            refresh(player);
        });

        processAnnotatedButtons();
    }

    private void applyLiveHealth(OfflinePlayer target, boolean fillToFull) {
        // Offline targets are skipped: their stored lives still change, but no health is applied.
        if (!target.isOnline() || target.getPlayer() == null) {
            return;
        }
        plugin.lives().applyMaxHealth(target.getPlayer(), fillToFull);
    }
}
