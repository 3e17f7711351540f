/*
 * Builds a 27-slot settings inventory in which each button shows a live plugin value through a
 * placeholder and writes any change straight into the plugin config, saving it at once. Numeric
 * buttons take a signed step from delta, clamp the result in updateInt and then call
 * refresh(clicker). Toggle buttons write the negation of the current boolean. prepareButtons reads
 * every value afresh each time it runs, assigns the @Position fields and only then calls
 * processAnnotatedButtons to place them. Gray filler panes fill every slot that is not reserved
 * for a button or the back button.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public final class PluginSettingsMenu extends Menu {

    private final LuxLifeSteal plugin;

    /**
     * Slots 10-16 are the middle row of the 27-slot menu, and 19, 20, 24 and 25 sit in the bottom
     * row. Any slot used here must also appear in the reserved list in prepareButtons.
     */
    @Position(10)
    private Button livesButton;

    @Position(11)
    private Button startingLivesButton;

    @Position(12)
    private Button stealButton;

    @Position(13)
    private Button loseButton;

    @Position(14)
    private Button banToggleButton;

    @Position(15)
    private Button combatToggleButton;

    @Position(16)
    private Button combatSecondsButton;

    @Position(19)
    private Button combatPunishToggleButton;

    @Position(20)
    private Button combatLogoutLossButton;

    @Position(24)
    private Button prefixButton;

    @Position(25)
    private Button gracePeriodButton;

    /**
     * The parent menu receives the automatic back button in slot 26, which is the last slot. That
     * slot is excluded from the filler panes for this reason.
     */
    public PluginSettingsMenu(LuxLifeSteal plugin, Menu parent) {
        super(parent);
        this.plugin = plugin;
        setTitle(plugin.gui().mini("settings.title"));
        setSize(27);
        setAutoParentBackButton(true);
        setBackButtonSlot(26);
    }

    @Override
    protected void prepareButtons(Player viewer) {
        // The layout is cleared first so that each rebuild starts from an empty layout before
        // filler and buttons are added again.
        clearButtons();

        for (int i = 0; i < getSize(); i++) {
            // This list has to match the @Position slots plus back slot 26, or filler panes are
            // added to slots that belong to real buttons.
            if (!List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 24, 25, 26).contains(i)) {
                addButton(i, Button.makeSimple(Material.GRAY_STAINED_GLASS_PANE, " ", " "));
            }
        }

        livesButton = plugin.gui().button("settings.buttons.max-lives",
                Map.of("%value%", String.valueOf(plugin.maxLives())),
                (clicker, click) -> {
                    // With a base of 1, left gives +1, shift-left +5, right -1 and shift-right -5.
                    // Any other click yields 0 and changes nothing.
                    int delta = delta(click, 1);
                    if (delta == 0) return;
                    // Max lives is held to the range 1..120.
                    updateInt("lives.max", plugin.maxLives() + delta, 1, 120);
                    // The clamp runs after the new max is saved, so a starting value above the
                    // lowered max is pulled down before players are updated.
                    clampStartingLives();
                    // Online players are updated right away rather than when they next join.
                    applyHeartsToAllOnline();
                    refresh(clicker);
                });

        startingLivesButton = plugin.gui().button("settings.buttons.starting-lives",
                Map.of("%value%", String.valueOf(plugin.startingLives())),
                (clicker, click) -> {
                    int delta = delta(click, 1);
                    if (delta == 0) return;
                    // The upper bound is the current max lives, so starting lives can never be set
                    // above it from this button.
                    updateInt("lives.starting", plugin.startingLives() + delta, 1, plugin.maxLives());
                    refresh(clicker);
                });

        stealButton = plugin.gui().button("settings.buttons.steal-per-kill",
                Map.of("%value%", String.valueOf(plugin.stealPerKill())),
                (clicker, click) -> {
                    int delta = delta(click, 1);
                    if (delta == 0) return;
                    // Steal per kill is clamped to 1..10, and so is lose per death below.
                    updateInt("lives.steal-per-kill", plugin.stealPerKill() + delta, 1, 10);
                    refresh(clicker);
                });

        loseButton = plugin.gui().button("settings.buttons.lose-per-death",
                Map.of("%value%", String.valueOf(plugin.losePerDeath())),
                (clicker, click) -> {
                    int delta = delta(click, 1);
                    if (delta == 0) return;
                    updateInt("lives.lose-per-death", plugin.losePerDeath() + delta, 1, 10);
                    refresh(clicker);
                });

        banToggleButton = plugin.gui().button("settings.buttons.ban-on-zero",
                Map.of("%state%", plugin.banOnZeroLives() ? "&aEnabled" : "&cDisabled"),
                (clicker, click) -> {
                    // The current value is read and its negation written back, so any click type
                    // flips the setting.
                    plugin.getConfig().set("bans.ban-on-zero-lives", !plugin.banOnZeroLives());
                    plugin.saveConfig();
                    refresh(clicker);
                });

        combatToggleButton = plugin.gui().button("settings.buttons.combat-enabled",
                Map.of("%state%", plugin.combatEnabled() ? "&aEnabled" : "&cDisabled"),
                (clicker, click) -> {
                    plugin.getConfig().set("combat.enabled", !plugin.combatEnabled());
                    plugin.saveConfig();
                    refresh(clicker);
                });

        combatSecondsButton = plugin.gui().button("settings.buttons.combat-seconds",
                Map.of("%value%", String.valueOf(plugin.combatTagSeconds())),
                (clicker, click) -> {
                    // The step is 5 seconds, or 25 with shift. For example, at 10 seconds a
                    // shift-right gives -15 and is clamped up to 5; the range is 5..180.
                    int delta = delta(click, 5);
                    if (delta == 0) return;
                    updateInt("combat.tag-seconds", plugin.combatTagSeconds() + delta, 5, 180);
                    refresh(clicker);
                });

        combatPunishToggleButton = plugin.gui().button("settings.buttons.combat-punish",
                Map.of("%state%", plugin.combatPunishLogout() ? "&aEnabled" : "&cDisabled"),
                (clicker, click) -> {
                    plugin.getConfig().set("combat.punish-logout", !plugin.combatPunishLogout());
                    plugin.saveConfig();
                    refresh(clicker);
                });

        combatLogoutLossButton = plugin.gui().button("settings.buttons.combat-logout-loss",
                Map.of("%value%", String.valueOf(plugin.combatLogoutPenaltyLives())),
                (clicker, click) -> {
                    int delta = delta(click, 1);
                    if (delta == 0) return;
                    updateInt("combat.logout-penalty-lives", plugin.combatLogoutPenaltyLives() + delta, 1, 10);
                    refresh(clicker);
                });

        // No refresh happens here, because the value is entered through chat by settingsChat
        // rather than by clicking.
        prefixButton = plugin.gui().button("settings.buttons.prefix", Map.of("%prefix%", plugin.messagePrefix()),
                (clicker, click) -> plugin.settingsChat().beginPrefixInput(clicker));

        // The grace period submenu receives this menu as its parent.
        gracePeriodButton = plugin.gui().button("settings.buttons.grace-period",
                Map.of("%state%", plugin.isGracePeriodActive() ? "&aActive" : "&cInactive",
                        "%time%", plugin.graceRemainingFormatted()),
                (clicker, click) -> new GracePeriodMenu(plugin, this).displayTo(clicker));

        // This must run after all the fields above are assigned, because it places the @Position
        // fields as they stand at this point.
        processAnnotatedButtons();
    }

    /**
     * Returns a signed step for the click. Shift multiplies the base by five, left is positive,
     * right is negative, and 0 comes back for clicks that are neither left nor right.
     */
    private int delta(ClickType clickType, int base) {
        int value = clickType.isShiftClick() ? base * 5 : base;
        if (clickType.isLeftClick()) return value;
        if (clickType.isRightClick()) return -value;
        return 0;
    }

    /**
     * Bounds are inclusive. With min 1 and max 120, a value of 121 is saved as 120 and 0 is saved
     * as 1.
     */
    private void updateInt(String path, int value, int min, int max) {
        int clamped = Math.max(min, Math.min(max, value));
        plugin.getConfig().set(path, clamped);
        plugin.saveConfig();
    }

    /**
     * Writes only when starting lives exceed max lives. For example, lowering max from 20 to 19
     * while starting is 20 saves starting as 19.
     */
    private void clampStartingLives() {
        if (plugin.startingLives() > plugin.maxLives()) {
            plugin.getConfig().set("lives.starting", plugin.maxLives());
            plugin.saveConfig();
        }
    }

    /**
     * Each online player's current lives are stored again through setLives, and applyMaxHealth is
     * then called for them, so a changed max is passed to players who are already online.
     */
    private void applyHeartsToAllOnline() {
        for (Player online : Bukkit.getOnlinePlayers()) {
            plugin.lives().setLives(online.getUniqueId(), plugin.lives().getLives(online.getUniqueId()));
            plugin.lives().applyMaxHealth(online);
        }
    }

}
