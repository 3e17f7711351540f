/*
 * Builds the 27-slot admin hub: each render fills every free slot with a gray pane, then binds
 * config-driven buttons that open the settings, online players and banned players menus, reload
 * plugin files, or close the inventory. Each submenu is built anew on every click with this menu
 * as its parent. As a result, paging state held by those menus starts over each time they are
 * opened from here.
 */
package com.ixlevik.menu;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.Position;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class AdminMainMenu extends Menu {

    private final LuxLifeSteal plugin;

    @Position(11)
    private Button managePlayersButton;

    @Position(13)
    private Button bannedPlayersButton;

    @Position(15)
    private Button reloadButton;

    @Position(4)
    private Button settingsButton;

    @Position(22)
    private Button closeButton;

    public AdminMainMenu(LuxLifeSteal plugin) {
        this.plugin = plugin;
        setTitle(plugin.gui().mini("main.title"));
        setSize(27);
    }

    @Override
    protected void prepareButtons(Player viewer) {
        clearButtons();

        // Fill every slot not taken by an annotated button with a filler pane
        for (int i = 0; i < getSize(); i++) {
            // These five slots are the @Position values of the fields below. Changing a field's
            // position means changing this list too, or a filler pane is added in that slot.
            if (i == 4 || i == 11 || i == 13 || i == 15 || i == 22) {
                continue;
            }
            addButton(i, Button.makeSimple(Material.GRAY_STAINED_GLASS_PANE, " ", " "));
        }

        this.settingsButton = plugin.gui().button("main.buttons.settings", Map.of(), (player, click) ->
                new PluginSettingsMenu(plugin, this).displayTo(player));

        this.managePlayersButton = plugin.gui().button("main.buttons.manage-players", Map.of(), (player, click) ->
                new OnlinePlayersMenu(plugin, this).displayTo(player));

        this.bannedPlayersButton = plugin.gui().button("main.buttons.banned-players", Map.of(), (player, click) ->
                new BannedPlayersMenu(plugin, this).displayTo(player));

        // The reload runs first, then the confirmation is sent and this menu is refreshed for the
        // clicker, so the refresh happens after the files are reloaded.
        this.reloadButton = plugin.gui().button("main.buttons.reload", Map.of(), (player, click) -> {
            plugin.reloadPluginFiles();
            plugin.messages().send(player, "general.reloaded");
            refresh(player);
        });

        this.closeButton = plugin.gui().button("main.buttons.close", Map.of(), (player, click) -> player.closeInventory());

        // Runs only after every @Position field has been assigned in this pass, so each annotated
        // field holds a button built for this viewer.
        processAnnotatedButtons();
    }
}
