package com.ixlevik.noxkit.api.Menu;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One menu entry: the item shown in its slot and an optional click handler.
 */
public final class Button {

    /**
     * Kept as given, not copied, so changes to this item show on the next render.
     */
    private final ItemStack itemStack;
    /**
     * May be null for purely decorative buttons; MenuListener skips those.
     */
    private final ButtonClickHandler clickHandler;

    /**
     * A null item leaves the slot empty.
     */
    public Button(ItemStack itemStack, ButtonClickHandler clickHandler) {
        this.itemStack = itemStack;
        this.clickHandler = clickHandler;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public ButtonClickHandler getClickHandler() {
        return clickHandler;
    }

    /**
     * A button without a click handler; name and lore are MiniMessage.
     */
    public static Button makeSimple(Material material, String name, String lore) {
        return makeSimple(material, name, lore, null);
    }

    /**
     * A button with a MiniMessage name, a single MiniMessage lore line and the given handler.
     */
    public static Button makeSimple(Material material, String name, String lore, ButtonClickHandler handler) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Some materials (air) have no meta; the plain item is used then.
        if (meta != null) {
            MiniMessage miniMessage = MiniMessage.miniMessage();
            meta.displayName(miniMessage.deserialize(name));
            meta.lore(List.of(miniMessage.deserialize(lore)));
            item.setItemMeta(meta);
        }
        return new Button(item, handler);
    }
}
