/*
 * Routes inventory clicks and closes to menus. A view counts as a menu when its top inventory
 * holder is a MenuInventoryHolder. A click on a menu is cancelled, checked against the top
 * inventory's bounds, filtered for duplicates, and then passed to that slot's button handler if
 * one is set. A close removes the player's click stamp and calls the menu's onClose. Click stamps
 * are kept in a static map keyed by player UUID, shared by every listener instance.
 */
package com.ixlevik.noxkit.api.Menu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Bukkit listener that powers {@link Menu} clicks.
 * <p>
 * NoxKit foundation auto-registers this in onEnable so consuming plugins do not
 * need to register the menu listener themselves.
 */
public final class MenuListener implements Listener {

    /**
     * Upper limit on the gap between two matching clicks, in milliseconds; the comparison is
     * inclusive.
     */
    private static final long DUPLICATE_CLICK_WINDOW_MILLIS = 75L;
    private static final Map<UUID, ClickStamp> LAST_CLICKS = new ConcurrentHashMap<>();

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        InventoryHolder holder = topInventory.getHolder();
        if (!(holder instanceof MenuInventoryHolder menuHolder)) {
            return;
        }

        // The event is cancelled before the slot check, so clicks in the player's own inventory
        // below an open menu are cancelled too.
        event.setCancelled(true);

        int rawSlot = event.getRawSlot();
        // A negative raw slot is a click outside the window, and a raw slot of size or more lies
        // in the player's inventory. Neither maps to a button.
        if (rawSlot < 0 || rawSlot >= topInventory.getSize()) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Menu menu = menuHolder.getMenu();

        // The duplicate check comes before the button lookup, so clicks on empty or filler slots
        // are stamped as well.
        if (isDuplicateClick(player.getUniqueId(), menu, rawSlot, event.getClick())) {
            return;
        }

        Button button = menuHolder.getButton(rawSlot);
        if (button == null || button.getClickHandler() == null) {
            return;
        }

        button.getClickHandler().onClick(player, event.getClick());
    }

    /**
     * MONITOR priority makes this run after handlers at other priorities.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        InventoryHolder holder = inventory.getHolder();
        if (!(holder instanceof MenuInventoryHolder menuHolder)) {
            return;
        }

        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // The stamp is dropped on close so that a quick click after reopening the same menu is not
        // taken for a duplicate.
        LAST_CLICKS.remove(player.getUniqueId());
        menuHolder.getMenu().onClose(player);
    }

    /**
     * Treats a click on the same menu, slot and click type within a short
     * window as a duplicate, so one physical click does not trigger the same
     * button callback twice.
     */
    private boolean isDuplicateClick(UUID playerId, Menu menu, int slot, ClickType clickType) {
        // Example: a left click on slot 11 at 1000 ms followed by the same click at 1060 ms is a
        // duplicate (60 ≤ 75), while one at 1080 ms is not. Each call replaces the stored stamp,
        // so every click is compared with the click just before it.
        long now = System.currentTimeMillis();

        // The menu is identified by identity hash, so two different instances of the same menu
        // class do not match.
        ClickStamp current = new ClickStamp(System.identityHashCode(menu), slot, clickType, now);
        ClickStamp previous = LAST_CLICKS.put(playerId, current);

        return previous != null
                && previous.menuIdentity == current.menuIdentity
                && previous.slot == current.slot
                && previous.clickType == current.clickType
                && current.timeMillis - previous.timeMillis <= DUPLICATE_CLICK_WINDOW_MILLIS;
    }

    private static final class ClickStamp {
        private final int menuIdentity;
        private final int slot;
        private final ClickType clickType;
        private final long timeMillis;

        private ClickStamp(int menuIdentity, int slot, ClickType clickType, long timeMillis) {
            this.menuIdentity = menuIdentity;
            this.slot = slot;
            this.clickType = clickType;
            this.timeMillis = timeMillis;
        }
    }
}
