/*
 * Foundation plugin that creates one instance of each shared service in onEnable and exposes them
 * through getters and the static getInstance. onEnable also registers MenuListener and, when
 * config allows, creates a default database pool. onDisable shuts the services down and sets every
 * field to null, so the getters return null after disable. getInstance throws before enable and
 * after disable.
 */
package com.ixlevik.noxkit;

import com.ixlevik.noxkit.api.Menu.BukkitMenuService;
import com.ixlevik.noxkit.api.Menu.MenuListener;
import com.ixlevik.noxkit.api.Menu.MenuService;
import com.ixlevik.noxkit.api.command.CommandService;
import com.ixlevik.noxkit.api.command.impl.BukkitCommandService;
import com.ixlevik.noxkit.api.cooldown.CooldownService;
import com.ixlevik.noxkit.api.cooldown.MemoryCooldownService;
import com.ixlevik.noxkit.api.database.DatabaseConfig;
import com.ixlevik.noxkit.api.database.DatabaseService;
import com.ixlevik.noxkit.api.database.DatabaseType;
import com.ixlevik.noxkit.api.database.impl.HikariDatabaseService;
import com.ixlevik.noxkit.api.listener.BukkitListenerService;
import com.ixlevik.noxkit.api.listener.ListenerService;
import com.ixlevik.noxkit.api.message.MessageService;
import com.ixlevik.noxkit.api.message.MiniMessageService;
import com.ixlevik.noxkit.api.scheduler.BukkitSchedulerService;
import com.ixlevik.noxkit.api.scheduler.SchedulerService;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Shared Bukkit foundation plugin.
 *
 * Provides reusable infrastructure services to dependent plugins.
 */
public final class NoxKit extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable.
     */
    private static NoxKit instance;

    private DatabaseService databaseService;
    private SchedulerService schedulerService;
    private CooldownService cooldownService;
    private CommandService commandService;
    private ListenerService listenerService;
    private MessageService messageService;
    private MenuService menuService;

    /**
     * Throws IllegalStateException whenever the plugin is not enabled, instead of returning null.
     */
    public static NoxKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NoxKit is not enabled.");
        }
        return instance;
    }

    /**
     * The service exists even when creating the default pool failed, in which case it may hold no
     * default pool.
     */
    public DatabaseService database() {
        return databaseService;
    }

    public SchedulerService scheduler() {
        return schedulerService;
    }

    public CooldownService cooldowns() {
        return cooldownService;
    }

    public CommandService commands() {
        return commandService;
    }

    public ListenerService listeners() {
        return listenerService;
    }

    public MessageService messages() {
        return messageService;
    }

    /**
     * Alias for {@link #messages()}.
     */
    public MessageService miniMessage() {
        return messageService;
    }

    public MenuService menus() {
        return menuService;
    }

    @Override
    public void onEnable() {
        // The instance is assigned first so that getInstance works for any code called during the
        // rest of enable.
        instance = this;
        // The default config is written before setupDefaultDatabasePool reads the database section
        // from getConfig.
        saveDefaultConfig();

        this.schedulerService = new BukkitSchedulerService(this);
        this.databaseService = new HikariDatabaseService(this);
        this.cooldownService = new MemoryCooldownService();
        this.commandService = new BukkitCommandService();
        this.listenerService = new BukkitListenerService();
        this.messageService = new MiniMessageService();
        this.menuService = new BukkitMenuService();

        // Register the menu listener that handles menu clicks and closes.
        listenerService.register(this, new MenuListener());

        // Optional: auto-create a default pool from config.yml.
        setupDefaultDatabasePool(databaseService);

        getLogger().info("NoxKit foundation is enabled.");
    }

    /**
     * Does nothing unless a database section exists and its auto-connect-default is true; that
     * flag defaults to false. Missing keys fall back to the pool id default and the type SQLITE.
     */
    private void setupDefaultDatabasePool(DatabaseService databaseService) {
        ConfigurationSection section = getConfig().getConfigurationSection("database");
        if (section == null || !section.getBoolean("auto-connect-default", false)) {
            return;
        }

        String poolId = section.getString("default-id", "default");

        // A failed pool, an unknown type included, is logged and the plugin still enables, so
        // database() is set but may have no default pool.
        try {
            DatabaseType type = DatabaseType.fromString(section.getString("type", "SQLITE"));
            DatabaseConfig config = DatabaseConfig.fromSection(this, section, type);
            databaseService.createPool(poolId, config);
            getLogger().info("Created default database pool '" + poolId + "' using " + type + ".");
        } catch (Exception exception) {
            getLogger().severe("Could not create default database pool: " + exception.getMessage());
        }
    }

    /**
     * Every service is null-checked, so disable still runs cleanly if enable stopped partway.
     */
    @Override
    public void onDisable() {
        if (databaseService != null) {
            databaseService.shutdown();
            databaseService = null;
        }

        if (cooldownService != null) {
            cooldownService.clearAll();
            cooldownService = null;
        }

        if (commandService != null) {
            commandService.unregisterAll();
            commandService = null;
        }

        if (listenerService != null) {
            // Only listeners registered under this plugin are removed.
            listenerService.unregisterByOwner(this);
        }

        // These are cleared even when listenerService was null.
        listenerService = null;
        messageService = null;
        menuService = null;
        schedulerService = null;
        // Clearing the instance makes getInstance throw again once the plugin is disabled.
        instance = null;
    }
}
