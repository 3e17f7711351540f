/*
 * Holds connection and pool settings for one database and builds them from a configuration
 * section, using fixed defaults for missing keys.
 */
package com.ixlevik.noxkit.api.database;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public record DatabaseConfig(
    DatabaseType type,
    String host,
    int port,
    String database,
    String username,
    String password,
    String sqliteFile,
    int maximumPoolSize,
    int minimumIdle,
    long connectionTimeoutMs
) {
    public static DatabaseConfig fromSection(JavaPlugin plugin, ConfigurationSection section, DatabaseType type) {
        // The type is supplied by the caller, not read from the section.
        String sqliteFile = section.getString("sqlite-file", "data/noxkit.db");
        // A relative path such as "data/noxkit.db" resolves under the plugin's data folder, while
        // an absolute path is kept as given. Either way the absolute form is stored.
        File sqliteTarget = new File(sqliteFile).isAbsolute() ? new File(sqliteFile) : new File(plugin.getDataFolder(), sqliteFile);
        return new DatabaseConfig(
            type,
            section.getString("host", "localhost"),
            section.getInt("port", 3306),
            section.getString("database", "minecraft"),
            section.getString("username", "root"),
            section.getString("password", ""),
            sqliteTarget.getAbsolutePath(),
            section.getInt("pool.maximum-size", 10),
            section.getInt("pool.minimum-idle", 2),
            section.getLong("pool.connection-timeout-ms", 10_000L)
        );
    }
}
