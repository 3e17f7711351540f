/*
 * Implements MenuService by delegating to Menu. open calls displayTo, openParent shows the menu's
 * parent through Menu.showTo, and close closes the player's open inventory.
 */
package com.ixlevik.noxkit.api.Menu;

import org.bukkit.entity.Player;

/**
 * Default Bukkit implementation of {@link MenuService}.
 */
public final class BukkitMenuService implements MenuService {

    @Override
    public void open(Player player, Menu menu) {
        menu.displayTo(player);
    }

    @Override
    public void openParent(Player player, Menu menu) {
        Menu.showTo(player, menu.getParent());
    }

    @Override
    public void close(Player player) {
        player.closeInventory();
    }
}
