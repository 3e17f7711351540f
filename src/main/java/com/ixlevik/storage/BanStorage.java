/*
 * Persists bans in bans.yml under bans.<uuid> sections that hold a name, reason, source and
 * ISO-8601 banned-at timestamp. The constructor creates the file if it is missing and loads it
 * into an in-memory YamlConfiguration. All reads use that copy, while ban and unban write the
 * whole file at once. A ban exists exactly when its UUID section exists.
 */
package com.ixlevik.storage;

import com.ixlevik.LuxLifeSteal;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class BanStorage {
    private final LuxLifeSteal plugin;
    private final File file;
    private YamlConfiguration yaml;

    public BanStorage(LuxLifeSteal plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bans.yml");
        // A failure to create the file is only logged, and construction still goes on to reload.
        if (!this.file.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                this.file.createNewFile();
            } catch (IOException exception) {
                plugin.getLogger().warning("Failed to create bans.yml: " + exception.getMessage());
            }
        }
        this.reload();
    }

    public void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(this.file);
    }

    /**
     * Write failures are logged, not thrown, so callers cannot tell whether a change reached disk.
     */
    public void save() {
        try {
            this.yaml.save(this.file);
        } catch (IOException exception) {
            this.plugin.getLogger().warning("Failed to save bans.yml: " + exception.getMessage());
        }
    }

    public boolean isBanned(UUID uniqueId) {
        return this.yaml.isConfigurationSection("bans." + uniqueId);
    }

    /**
     * Overwrites any existing entry for the same UUID field by field and stamps it with
     * Instant.toString(), which all and get read back with Instant.parse. The source stored here
     * later fills the record's bannedBy component.
     */
    public void ban(UUID uniqueId, String playerName, String reason, String source) {
        String path = "bans." + uniqueId;
        this.yaml.set(path + ".name", playerName);
        this.yaml.set(path + ".reason", reason);
        this.yaml.set(path + ".source", source);
        this.yaml.set(path + ".banned-at", Instant.now().toString());
        this.save();
    }

    /**
     * Returns without saving when there is no section. Otherwise, setting the path to null removes
     * the whole section.
     */
    public void unban(UUID uniqueId) {
        String path = "bans." + uniqueId;
        if (!this.yaml.isConfigurationSection(path)) {
            return;
        }
        this.yaml.set(path, null);
        this.save();
    }

    /**
     * Builds one entry from each child key of bans and fills absent fields with defaults. A
     * missing banned-at falls back to the current time, which puts that entry first once the list
     * is sorted newest first.
     */
    public List<BanEntry> all() {
        List<BanEntry> entries = new ArrayList<>();
        ConfigurationSection section = this.yaml.getConfigurationSection("bans");
        if (section == null) {
            return entries;
        }
        Set<String> keys = section.getKeys(false);
        for (String key : keys) {
            try {
                UUID uniqueId = UUID.fromString(key);
                String base = "bans." + key;
                String name = this.yaml.getString(base + ".name", "Unknown");
                String reason = this.yaml.getString(base + ".reason", "No reason");
                String source = this.yaml.getString(base + ".source", "LuxLifeSteal");
                Instant bannedAt = Instant.parse(this.yaml.getString(base + ".banned-at", Instant.now().toString()));
                entries.add(new BanEntry(uniqueId, name, reason, bannedAt, source));
            } catch (IllegalArgumentException ignored) {
                // skip keys that are not valid UUIDs
            }
        }
        entries.sort(Comparator.comparing(BanEntry::bannedAt).reversed());
        return entries;
    }

    /**
     * Reads a single entry with the same defaults as all, and returns empty when the UUID has no
     * section.
     */
    public Optional<BanEntry> get(UUID uniqueId) {
        String key = uniqueId.toString();
        String base = "bans." + key;
        if (!this.yaml.isConfigurationSection(base)) {
            return Optional.empty();
        }
        String name = this.yaml.getString(base + ".name", "Unknown");
        String reason = this.yaml.getString(base + ".reason", "No reason");
        String source = this.yaml.getString(base + ".source", "LuxLifeSteal");
        Instant bannedAt = Instant.parse(this.yaml.getString(base + ".banned-at", Instant.now().toString()));
        return Optional.of(new BanEntry(uniqueId, name, reason, bannedAt, source));
    }
}
