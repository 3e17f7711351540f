package com.ixlevik.listener;

import com.ixlevik.LuxLifeSteal;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Takes a player's next chat line as the new message prefix; the set is concurrent because chat
 * arrives off the main thread.
 */
public final class SettingsChatListener implements Listener {
    private final LuxLifeSteal plugin;
    private final Set<UUID> awaitingPrefix = ConcurrentHashMap.newKeySet();

    public SettingsChatListener(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    /**
     * The inventory is closed so the player can type, and the prompt comes before the player is
     * added.
     */
    public void beginPrefixInput(Player player) {
        player.closeInventory();
        plugin.messages().send(player, "settings.prefix-prompt");
        awaitingPrefix.add(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove succeeds only once, so only the next chat line is taken and everyone else's chat
        // passes through.
        if (!awaitingPrefix.remove(player.getUniqueId())) {
            return;
        }
        // Cancelled so the prefix is never broadcast as chat.
        event.setCancelled(true);
        // The line is stored untrimmed, so a prefix can end with a space like the default one.
        String line = event.getMessage();
        // Config writes and messages go back to the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // "cancel" in any case, with surrounding spaces, keeps the current prefix.
            if (line.trim().equalsIgnoreCase("cancel")) {
                plugin.messages().send(player, "settings.prefix-cancelled");
                return;
            }
            plugin.getConfig().set("messages.prefix", line);
            plugin.saveConfig();
            plugin.messages().send(player, "settings.prefix-updated", Map.of("%prefix%", line));
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Leaving drops a pending prompt, so chat after the next login is not taken.
        awaitingPrefix.remove(event.getPlayer().getUniqueId());
    }
}
