// Stand-in for the Paper API (org.bukkit.inventory.meta.SkullMeta): the head's owner is not drawn.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    public boolean setOwningPlayer(OfflinePlayer owner) {
        return true;
    }
}
