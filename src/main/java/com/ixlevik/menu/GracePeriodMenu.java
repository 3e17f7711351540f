/*
 * Lets an admin switch the plugin's grace period on or off and shift its remaining time by one
 * hour, ten minutes, one minute or thirty seconds. An info item shows the state and time left.
 * Size and back-button slot come from GUI config (defaults 54 and 49), and the parent back button
 * is added automatically. Every control calls refresh after changing the plugin, so the info text,
 * built once per render, shows the new values.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class GracePeriodMenu extends Menu {

    private final LuxLifeSteal plugin;

    @Position(4)
    private Button infoButton;

    @Position(48)
    private Button onButton;

    @Position(50)
    private Button offButton;

    @Position(10)
    private Button addHourButton;

    @Position(19)
    private Button removeHourButton;

    @Position(12)
    private Button addTenMinutesButton;

    @Position(21)
    private Button removeTenMinutesButton;

    @Position(14)
    private Button addOneMinuteButton;

    @Position(23)
    private Button removeOneMinuteButton;

    @Position(16)
    private Button addThirtySecondsButton;

    @Position(25)
    private Button removeThirtySecondsButton;

    public GracePeriodMenu(LuxLifeSteal plugin, Menu parent) {
        super(parent);
        this.plugin = plugin;
        setTitle(plugin.gui().mini("grace-period.title"));
        setSize(plugin.gui().integer("grace-period.size", 54));
        setAutoParentBackButton(true);
        setBackButtonSlot(plugin.gui().integer("grace-period.back-slot", 49));
    }

    @Override
    protected void prepareButtons(Player viewer) {
        clearButtons();

        // Fill every slot not taken by a control or the back button with a filler pane
        for (int i = 0; i < getSize(); i++) {
            // The skip list is every @Position slot below plus 49, the default back-button slot. A
            // position given to a field must also be added here, or a pane fills that slot.
            if (List.of(4, 10, 12, 14, 16, 19, 21, 23, 25, 48, 49, 50).contains(i)) {
                continue;
            }
            addButton(i, Button.makeSimple(Material.BLACK_STAINED_GLASS_PANE, " ", " "));
        }

        // Computed once per render, so the placeholders show state and time left only as of the
        // last refresh.
        String state = plugin.isGracePeriodActive() ? "&aACTIVE" : "&cINACTIVE";
        String remaining = plugin.graceRemainingFormatted();
        Map<String, String> placeholders = Map.of("%state%", state, "%time%", remaining);

        // Display-only item: its click action does nothing.
        this.infoButton = plugin.gui().button("grace-period.buttons.info", placeholders, (player, click) -> {
        });

        this.onButton = plugin.gui().button("grace-period.buttons.enable", placeholders, (player, click) -> {
            plugin.setGraceActive(true);
            // The remaining time is read after enabling, so the message reports the value
            // setGraceActive(true) left behind.
            plugin.messages().send(player, "grace.enabled", Map.of("%time%", plugin.graceRemainingFormatted()));
            refresh(player);
        });

        this.offButton = plugin.gui().button("grace-period.buttons.disable", placeholders, (player, click) -> {
            plugin.setGraceActive(false);
            plugin.messages().send(player, "grace.disabled");
            refresh(player);
        });

        this.addHourButton = plugin.gui().button("grace-period.buttons.add-1h", placeholders, (player, click) -> {
            // 60 × 60 × 1000 = 3,600,000 ms; the L suffixes keep the product in long arithmetic.
            plugin.addGraceMillis(60L * 60L * 1000L);
            refresh(player);
        });

        this.removeHourButton = plugin.gui().button("grace-period.buttons.remove-1h", placeholders, (player, click) -> {
            // Removal passes a negative delta to the same method instead of calling a separate
            // one.
            plugin.addGraceMillis(-60L * 60L * 1000L);
            refresh(player);
        });

        this.addTenMinutesButton = plugin.gui().button("grace-period.buttons.add-10m", placeholders, (player, click) -> {
            plugin.addGraceMillis(10L * 60L * 1000L);
            refresh(player);
        });

        this.removeTenMinutesButton = plugin.gui().button("grace-period.buttons.remove-10m", placeholders, (player, click) -> {
            plugin.addGraceMillis(-10L * 60L * 1000L);
            refresh(player);
        });

        this.addOneMinuteButton = plugin.gui().button("grace-period.buttons.add-1m", placeholders, (player, click) -> {
            plugin.addGraceMillis(60L * 1000L);
            refresh(player);
        });

        this.removeOneMinuteButton = plugin.gui().button("grace-period.buttons.remove-1m", placeholders, (player, click) -> {
            plugin.addGraceMillis(-60L * 1000L);
            refresh(player);
        });

        this.addThirtySecondsButton = plugin.gui().button("grace-period.buttons.add-30s", placeholders, (player, click) -> {
            plugin.addGraceMillis(30L * 1000L);
            refresh(player);
        });

        this.removeThirtySecondsButton = plugin.gui().button("grace-period.buttons.remove-30s", placeholders, (player, click) -> {
            plugin.addGraceMillis(-30L * 1000L);
            refresh(player);
        });

        // Runs only after all eleven annotated fields have been assigned in this pass.
        processAnnotatedButtons();
    }
}
