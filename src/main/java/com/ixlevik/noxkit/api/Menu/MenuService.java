package com.ixlevik.noxkit.api.Menu;

import org.bukkit.entity.Player;

/**
 * Public menu facade for dependent plugins.
 * <p>
 * Use this when you want to open menus through the NoxKit foundation instead
 * of calling {@link Menu#displayTo(Player)} directly everywhere.
 */
public interface MenuService {

    /**
     * Opens the menu for the player.
     */
    void open(Player player, Menu menu);

    /**
     * Opens the given menu's parent for the player.
     */
    void openParent(Player player, Menu menu);

    /**
     * Closes whatever inventory the player has open.
     */
    void close(Player player);
}
