/*
 * Keeps each player's life count in lives.yml as an integer under players.<uuid>, clamped to the
 * range 0 to the plugin's maxLives, and turns that count into max health. Every write saves the
 * file at once. getLives creates missing entries through ensurePlayer and repairs out-of-range
 * values. addLives and removeLives go through getLives and setLives, so the clamp covers them too.
 */
package com.ixlevik.storage;

import com.ixlevik.LuxLifeSteal;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class LifeStorage {
    private final LuxLifeSteal plugin;
    private final File file;
    private YamlConfiguration yaml;

    public LifeStorage(LuxLifeSteal plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "lives.yml");
        if (!this.file.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                this.file.createNewFile();
            } catch (IOException exception) {
                plugin.getLogger().warning("Failed to create lives.yml: " + exception.getMessage());
            }
        }
        this.reload();
    }

    public void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
    }

    public void save() {
        try {
            this.yaml.save(this.file);
        } catch (IOException exception) {
            this.plugin.getLogger().warning("Failed to save lives.yml: " + exception.getMessage());
        }
    }

    /**
     * Any value that is not an int, including a missing one, is replaced by startingLives clamped
     * to the range 0 to maxLives. For example, a start of 12 with a max of 10 stores 10.
     */
    public void ensurePlayer(UUID uniqueId) {
        String path = "players." + uniqueId;
        if (!this.yaml.isInt(path)) {
            int clampedStart = Math.max(0, Math.min(this.plugin.startingLives(), this.plugin.maxLives()));
            this.yaml.set(path, clampedStart);
            this.save();
        }
    }

    /**
     * With maxLives 10 and a stored 15, this writes back and returns 10. ensurePlayer has already
     * guaranteed an int, so the getInt default rarely applies.
     */
    public int getLives(UUID uniqueId) {
        this.ensurePlayer(uniqueId);
        String path = "players." + uniqueId;
        int value = this.yaml.getInt(path, this.plugin.startingLives());
        int clamped = Math.max(0, Math.min(value, this.plugin.maxLives()));
        if (value != clamped) {
            this.yaml.set(path, clamped);
            this.save();
        }
        return clamped;
    }

    public void setLives(UUID uniqueId, int amount) {
        int clamped = Math.max(0, Math.min(amount, this.plugin.maxLives()));
        this.yaml.set("players." + uniqueId, clamped);
        this.save();
    }

    /**
     * setLives clamps the sum, so 9 lives plus 3 with a max of 10 returns 10. The result is
     * re-read rather than taken from the unclamped sum.
     */
    public int addLives(UUID uniqueId, int amount) {
        int lives = this.getLives(uniqueId) + amount;
        this.setLives(uniqueId, lives);
        return this.getLives(uniqueId);
    }

    /**
     * Going below zero clamps to 0, so 2 lives minus 5 returns 0.
     */
    public int removeLives(UUID uniqueId, int amount) {
        int lives = this.getLives(uniqueId) - amount;
        this.setLives(uniqueId, lives);
        return this.getLives(uniqueId);
    }

    /**
     * Applies the same clamp to every stored player and saves once, only if some value changed.
     */
    public void enforceServerMaxForAll() {
        ConfigurationSection section = this.yaml.getConfigurationSection("players");
        if (section == null) {
            return;
        }
        boolean changed = false;
        Set<String> keys = section.getKeys(false);
        for (String key : keys) {
            String path = "players." + key;
            int value = this.yaml.getInt(path, this.plugin.startingLives());
            int clamped = Math.max(0, Math.min(value, this.plugin.maxLives()));
            if (value != clamped) {
                this.yaml.set(path, clamped);
                changed = true;
            }
        }
        if (changed) {
            this.save();
        }
    }

    public void applyMaxHealth(Player player) {
        this.applyMaxHealth(player, false);
    }

    public void applyMaxHealth(Player player, boolean fillToFull) {
        // one life equals one heart (two health points)
        int lives = Math.max(1, this.getLives(player.getUniqueId()));
        // A count of 0 was raised to 1 above, so max health floors at 2.0. For example, 5 lives
        // gives 10.0.
        double maxHealth = Math.max(2.0, lives * 2.0);
        AttributeInstance attribute = player.getAttribute(Attribute.MAX_HEALTH);
        if (attribute == null) {
            return;
        }
        double previousMax = attribute.getBaseValue();
        attribute.setBaseValue(maxHealth);
        // Turns off health scaling so the client shows hearts that match the real max health.
        player.setHealthScaled(false);
        // Refills only when the maximum did not shrink. Otherwise, current health is just capped
        // at the new maximum.
        if (fillToFull && maxHealth >= previousMax) {
            player.setHealth(maxHealth);
            return;
        }
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }
}
