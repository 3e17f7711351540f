// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta): name and lore, as components.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /**
     * Empty list, not Paper's null, when no lore is set.
     */
    public List<Component> lore() {
        return lore;
    }

    /**
     * Null throws here; Paper clears the lore.
     */
    public void lore(List<? extends Component> lore) {
        this.lore = new ArrayList<>(lore);
    }

    @Deprecated
    public void setDisplayName(String name) {
        displayName(LegacyComponentSerializer.legacySection().deserialize(name));
    }

    @Deprecated
    public void setLore(List<String> lore) {
        List<Component> lines = new ArrayList<>();
        lore.forEach(line -> lines.add(LegacyComponentSerializer.legacySection().deserialize(line)));
        lore(lines);
    }
}
