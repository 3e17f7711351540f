// Stand-in for the Paper API (org.bukkit.Material): the materials the plugins and their files name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, CLOCK, COMPARATOR, EMERALD, GOLDEN_APPLE,
    GRAY_STAINED_GLASS_PANE, IRON_SWORD, LIME_CONCRETE, LIME_DYE, NAME_TAG, OAK_DOOR, PAPER,
    PLAYER_HEAD, RED_CONCRETE, RED_DYE, REDSTONE, SHIELD, TOTEM_OF_UNDYING;

    public static Material matchMaterial(String name) {
        try {
            // A "minecraft:" prefix gives null here; Bukkit strips it.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
