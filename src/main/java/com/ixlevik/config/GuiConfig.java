/*
 * Loads gui.yml from the plugin's data folder, copying the bundled default only when none exists,
 * and serves its values to menus. Each getter reads the YamlConfiguration parsed by the latest
 * reload, so a reload takes effect on the next call. button assembles an ItemStack from a
 * section's material, name and lore, with placeholders filled in.
 */
package com.ixlevik.config;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.ButtonClickHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu titles in gui.yml are MiniMessage; item names and lore use '&' codes. text(..) and button(..)
 * translate them after the placeholders are applied, so placeholder values may carry codes of their
 * own; stringList(..) translates them before its callers fill in their placeholders.
 */
public final class GuiConfig {
    private final File file;
    /**
     * Replaced, not edited, by reload, hence not final.
     */
    private YamlConfiguration yaml;

    public GuiConfig(LuxLifeSteal plugin) {
        this.file = new File(plugin.getDataFolder(), "gui.yml");
        if (!this.file.exists()) {
            plugin.saveResource("gui.yml", false);
        }
        this.reload();
    }

    public void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
    }

    public Component mini(String path) {
        // A missing path yields the path itself as text, so a gap in gui.yml shows up on screen;
        // text(..) uses the same fallback.
        return MiniMessage.miniMessage().deserialize(this.yaml.getString(path, path));
    }

    public String text(String path, Map<String, String> placeholders) {
        return color(apply(this.yaml.getString(path, path), placeholders));
    }

    public List<String> stringList(String path) {
        // Always a new mutable list, since callers replace placeholders in it afterwards.
        List<String> lines = new ArrayList<>();
        for (String line : this.yaml.getStringList(path)) {
            lines.add(color(line));
        }
        return lines;
    }

    public int integer(String path, int def) {
        return this.yaml.getInt(path, def);
    }

    public Button button(String path, Map<String, String> placeholders, ButtonClickHandler handler) {
        // matchMaterial ignores case, so "diamond_sword" works; a missing or unknown name falls
        // back to a barrier.
        Material material = Material.matchMaterial(this.yaml.getString(path + ".material", "BARRIER"));
        if (material == null) {
            material = Material.BARRIER;
        }
        List<String> lore = new ArrayList<>();
        for (String line : this.yaml.getStringList(path + ".lore")) {
            lore.add(color(apply(line, placeholders)));
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The name goes through text(..), so it gets the same placeholders and '&' codes as
            // the lore lines.
            meta.setDisplayName(this.text(path + ".name", placeholders));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return new Button(item, handler);
    }

    private static String apply(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Keys are replaced one after another in the map's iteration order, each occurrence of
            // a key at once; for example {"%lives%"="3"} turns "Lives: %lives%" into "Lives: 3".
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
