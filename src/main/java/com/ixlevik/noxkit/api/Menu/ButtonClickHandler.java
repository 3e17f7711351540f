/*
 * Callback that MenuListener invokes with the clicking player and click type when the button's
 * slot is clicked.
 */
package com.ixlevik.noxkit.api.Menu;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Callback for clickable menu buttons.
 */
@FunctionalInterface
public interface ButtonClickHandler {

    void onClick(Player player, ClickType clickType);
}
