package com.ixlevik.config;

import com.ixlevik.LuxLifeSteal;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages are read from messages.yml and returned with their '&' codes untouched; only send adds
 * the prefix and turns the text into a component.
 */
public final class MessageManager {
    private final LuxLifeSteal plugin;
    private final File file;
    private YamlConfiguration yaml;

    public MessageManager(LuxLifeSteal plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        // The bundled messages.yml is copied only when none exists, so edits on disk survive.
        if (!this.file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.reload();
    }

    public void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
    }

    public String get(String key, Map<String, String> placeholders) {
        // A missing key returns the key itself, so a gap in messages.yml is visible in game.
        String text = this.yaml.getString(key, key);
        // Every occurrence of each key is replaced; a key absent from the text is skipped.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }

    /**
     * Same as send with no placeholders.
     */
    public void send(CommandSender sender, String key) {
        this.send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        // The prefix is joined before parsing, so its '&' colors carry on into the message until
        // the message sets its own.
        String text = this.plugin.messagePrefix() + this.get(key, placeholders);
        sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(text));
    }
}
