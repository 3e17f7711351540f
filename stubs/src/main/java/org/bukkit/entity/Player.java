// Stand-in for the Paper API (org.bukkit.entity.Player): one plain class holding a player's state
// (online flag, op, health, open inventory, shown boss bars). It prints what the player is shown.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final UUID uniqueId;
    private final String name;
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    /** Each shown boss bar with the line last printed for it. */
    private final Map<BossBar, String> bossBars = new LinkedHashMap<>();
    private boolean online;
    private boolean op;
    private double health = 20.0;
    private Player killer;
    private InventoryView openView;

    public Player(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission is granted exactly when the player is op; Paper also weighs permission
        // attachments and each permission's default.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        say(ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        say(Bukkit.getServer().plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        say("action bar: " + Bukkit.getServer().plain(message));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.putIfAbsent(bar, "");
        updateBossBars();
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar) != null) {
            say("boss bar hidden");
        }
    }

    /**
     * Prints each shown boss bar whose text or progress changed since it was last printed.
     */
    public void updateBossBars() {
        for (Map.Entry<BossBar, String> entry : bossBars.entrySet()) {
            BossBar bar = entry.getKey();
            String line = "boss bar: " + Bukkit.getServer().plain(bar.name()) + String.format(" (%.2f)", bar.progress());
            if (!line.equals(entry.getValue())) {
                entry.setValue(line);
                say(line);
            }
        }
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute but maximum health gives null here; Paper gives an instance for each
        // attribute a player has.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // No range check here: Paper throws IllegalArgumentException for health below zero or
        // above the maximum.
        this.health = health;
    }

    /**
     * Ignored here; in Paper it makes the client scale the displayed health.
     */
    public void setHealthScaled(boolean scale) {
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeView();
        openView = new InventoryView(inventory, this);
        say("opens \"" + Bukkit.getServer().plain(inventory.getTitle()) + "\" (" + inventory.getSize() + " slots)");
        return openView;
    }

    @Override
    public void closeInventory() {
        closeView();
    }

    /**
     * With no inventory open, the player's own crafting view, which has no holder.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(new Inventory(null, 5, Component.empty()), this);
    }

    @Deprecated
    public void kickPlayer(String message) {
        if (online) {
            say("kicked: " + ChatColor.stripColor(message).replace("\n", " | "));
            disconnect();
        }
    }

    /**
     * Closes the open inventory, fires the quit event and takes the player offline.
     */
    public void disconnect() {
        closeView();
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
        bossBars.clear();
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    private void closeView() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    private void say(String text) {
        Bukkit.getServer().print("[" + name + "] " + text);
    }
}
