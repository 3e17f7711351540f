/*
 * Translates ampersand-prefixed legacy color codes in a string into Bukkit chat color codes.
 */
package com.ixlevik.noxkit.api.message;

import org.bukkit.ChatColor;

public final class ChatColorUtilService {
    public static String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }
}
