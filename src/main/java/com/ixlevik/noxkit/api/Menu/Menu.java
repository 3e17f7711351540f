package com.ixlevik.noxkit.api.Menu;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Base class of inventory menus.
 * <p>
 * Subclasses fill their buttons in {@link #prepareButtons(Player)}, either with
 * {@link #addButton(int, Button)} or with {@link Position} fields placed by
 * {@link #processAnnotatedButtons()}. {@link MenuListener} routes clicks to the buttons.
 */
public abstract class Menu {

    /**
     * Null for a root menu; its back button then closes the inventory.
     */
    private final Menu parent;
    /**
     * Buttons by slot; kept between renders, so subclasses clear them when they rebuild. Each
     * render hands a copy to its inventory's holder, so viewers of one menu click their own.
     */
    private final Map<Integer, Button> buttons = new LinkedHashMap<>();

    private Component title = Component.empty();
    /**
     * Chest inventories must be a multiple of 9 up to 54; 27 is three rows.
     */
    private int size = 27;
    private boolean autoParentBackButton = false;
    /**
     * Null means the middle of the bottom row, computed when the menu is displayed.
     */
    private Integer backButtonSlot = null;

    protected Menu() {
        this(null);
    }

    protected Menu(Menu parent) {
        this.parent = parent;
    }

    /**
     * Fills the buttons for the given viewer; called on every display.
     */
    protected abstract void prepareButtons(Player player);

    protected void setTitle(Component title) {
        this.title = title;
    }

    /**
     * Takes effect on the next display, since an open inventory keeps its size.
     */
    protected void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * When on and the menu has a parent, a back button is added on every display.
     */
    protected void setAutoParentBackButton(boolean autoParentBackButton) {
        this.autoParentBackButton = autoParentBackButton;
    }

    protected void setBackButtonSlot(int slot) {
        this.backButtonSlot = slot;
    }

    protected void clearButtons() {
        buttons.clear();
    }

    protected void addButton(int slot, Button button) {
        buttons.put(slot, button);
    }

    protected void removeButton(int slot) {
        buttons.remove(slot);
    }

    public Menu getParent() {
        return parent;
    }

    /**
     * Places every non-null {@link Position} Button field of this menu, including fields declared
     * in superclasses below Menu.
     */
    protected void processAnnotatedButtons() {
        // The walk stops at Menu, so its own fields are never scanned.
        for (Class<?> type = getClass(); type != null && type != Menu.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Position position = field.getAnnotation(Position.class);
                // Only fields declared exactly as Button are placed; other annotated fields are
                // skipped.
                if (position == null || field.getType() != Button.class) {
                    continue;
                }
                // Needed to read private fields of subclasses.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read button field " + field.getName(), e);
                }
                // A null field leaves whatever button already holds that slot.
                if (value != null) {
                    addButton(position.value(), (Button) value);
                }
            }
        }
    }

    /**
     * Prepares the buttons and opens a new inventory of this menu for the player.
     */
    public void displayTo(Player player) {
        // Each display gets its own holder, so every viewer keeps their own button snapshot.
        MenuInventoryHolder holder = new MenuInventoryHolder(this);
        Inventory inventory = Bukkit.createInventory(holder, getSize(), title);
        // The holder is set first because createInventory needs it, and only then gets the
        // inventory.
        holder.setInventory(inventory);
        // Rendered before opening, so the player never sees an empty menu.
        render(player, holder);
        player.openInventory(inventory);
    }

    /**
     * Redraws the menu in the inventory the player has open when that is this menu, so no close
     * event forgets the player's last click; otherwise displays it.
     */
    public void refresh(Player player) {
        Inventory open = player.getOpenInventory().getTopInventory();
        // Compared by identity: another instance of the same menu class is displayed anew.
        if (!(open.getHolder() instanceof MenuInventoryHolder holder) || holder.getMenu() != this) {
            displayTo(player);
            return;
        }
        // Clearing first removes items from slots that are no longer filled.
        open.clear();
        render(player, holder);
    }

    private void render(Player player, MenuInventoryHolder holder) {
        Inventory inventory = holder.getInventory();
        // prepareButtons adds to the existing map, so buttons from an earlier render remain unless
        // the subclass clears them.
        prepareButtons(player);

        if (autoParentBackButton && parent != null) {
            // Default slot: size 27 gives 22, size 54 gives 49.
            int backSlot = backButtonSlot != null ? backButtonSlot : getSize() - 5;
            // The back button replaces any button already in its slot.
            addButton(backSlot, createParentBackButton());
        }

        for (Map.Entry<Integer, Button> entry : buttons.entrySet()) {
            int slot = entry.getKey();
            // Buttons outside the inventory are kept but not shown.
            if (slot < 0 || slot >= getSize() || entry.getValue() == null) {
                continue;
            }
            inventory.setItem(slot, entry.getValue().getItemStack());
        }
        // A copy, so later changes to this menu's buttons do not change what an open inventory
        // clicks.
        holder.setButtons(new HashMap<>(buttons));
    }

    /**
     * Displays the menu, or closes the player's inventory when there is no menu (e.g. no parent).
     */
    public static void showTo(Player player, Menu menu) {
        // A null menu closes the inventory, which is what a root menu's back button does.
        if (menu == null) {
            player.closeInventory();
            return;
        }
        menu.displayTo(player);
    }

    /**
     * Called by MenuListener when the player closes this menu; does nothing by default.
     */
    public void onClose(Player player) {
    }

    /**
     * The handler reads the parent at click time; subclasses may return a different button.
     */
    protected Button createParentBackButton() {
        return Button.makeSimple(
                Material.OAK_DOOR,
                "<yellow>Back</yellow>",
                "<gray>Return to the previous menu</gray>",
                (player, clickType) -> showTo(player, parent)
        );
    }
}
