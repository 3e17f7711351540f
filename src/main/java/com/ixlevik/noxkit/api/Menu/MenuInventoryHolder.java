package com.ixlevik.noxkit.api.Menu;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as a {@link Menu}, so {@link MenuListener} can find the menu and buttons
 * behind a click or close.
 */
public final class MenuInventoryHolder implements InventoryHolder {

    /**
     * One holder per displayed inventory; several holders may share the same menu.
     */
    private final Menu menu;
    /**
     * Set by the menu right after it creates the inventory, since the inventory needs this holder
     * first.
     */
    private Inventory inventory;
    /**
     * The buttons as this inventory's last render placed them.
     */
    private Map<Integer, Button> buttons = Map.of();

    public MenuInventoryHolder(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Package-private: only Menu sets the inventory and buttons.
     */
    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Null for an empty slot, a slot outside the inventory, or before the first render.
     */
    public Button getButton(int slot) {
        return buttons.get(slot);
    }

    void setButtons(Map<Integer, Button> buttons) {
        this.buttons = buttons;
    }
}
