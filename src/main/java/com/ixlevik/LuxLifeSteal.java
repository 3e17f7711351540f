/*
 * Main plugin class that builds the shared managers and storages, registers listeners and
 * commands, and exposes them to the rest of the plugin through accessor methods. Tuning values and
 * grace-period state are read from config.yml on every call rather than cached. Grace-period
 * setters write the config and save it straight away. The order in onEnable matters: config
 * defaults are saved first, every component is built before any listener or command can reach it
 * through the accessors, and online players are processed last, after the storages exist.
 */
package com.ixlevik;

import com.ixlevik.combat.CombatTagManager;
import com.ixlevik.command.HeartsCommand;
import com.ixlevik.command.LifeStealCommand;
import com.ixlevik.config.GuiConfig;
import com.ixlevik.config.MessageManager;
import com.ixlevik.grace.GracePeriodBossBarManager;
import com.ixlevik.listener.CombatListener;
import com.ixlevik.listener.LifeStealListener;
import com.ixlevik.listener.SettingsChatListener;
import com.ixlevik.noxkit.api.Menu.MenuListener;
import com.ixlevik.storage.BanStorage;
import com.ixlevik.storage.LifeStorage;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class LuxLifeSteal extends JavaPlugin {
    /**
     * Instants carry no time zone, so the formatter needs one attached before it can print
     * calendar fields; this uses the server's default zone.
     */
    private static final DateTimeFormatter BAN_DATE_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    private MessageManager messageManager;
    private GuiConfig guiConfig;
    private LifeStorage lifeStorage;
    private BanStorage banStorage;
    private CombatTagManager combatTagManager;
    private GracePeriodBossBarManager gracePeriodBossBarManager;
    private SettingsChatListener settingsChatListener;

    /**
     * Holds each player's last accepted GUI click time in epoch milliseconds, read and written
     * only by allowGuiClick.
     */
    private final Map<UUID, Long> guiClickGuard = new HashMap<>();

    @Override
    public void onEnable() {
        // Must run before the managers are built so any of them that read config.yml find the
        // default values already present.
        saveDefaultConfig();

        this.messageManager = new MessageManager(this);
        this.guiConfig = new GuiConfig(this);
        this.lifeStorage = new LifeStorage(this);
        this.banStorage = new BanStorage(this);
        this.combatTagManager = new CombatTagManager(this);
        this.gracePeriodBossBarManager = new GracePeriodBossBarManager(this);
        this.settingsChatListener = new SettingsChatListener(this);

        // Runs after lifeStorage is built and before listeners are registered, so no event is
        // handled before enforceServerMaxForAll has been applied.
        lifeStorage.enforceServerMaxForAll();
        combatTagManager.start();
        gracePeriodBossBarManager.start();

        getServer().getPluginManager().registerEvents(new LifeStealListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(settingsChatListener, this);
        getServer().getPluginManager().registerEvents(new MenuListener(), this);

        registerCommand("lifesteal", new LifeStealCommand(this));
        registerCommand("hearts", new HeartsCommand(this));

        // Players already online when the plugin enables, as after a reload, fire no join event,
        // so each gets ensurePlayer and then applyMaxHealth here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            lifeStorage.ensurePlayer(player.getUniqueId());
            lifeStorage.applyMaxHealth(player);
        }
    }

    private void registerCommand(String name, TabExecutor executor) {
        PluginCommand command = getCommand(name);
        // getCommand returns null when plugin.yml does not declare the name; the command is then
        // logged as severe and skipped, and the plugin keeps enabling.
        if (command == null) {
            getLogger().severe("Failed to register command '/" + name + "' from plugin.yml");
            return;
        }
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    public MessageManager messages() {
        return messageManager;
    }

    public GuiConfig gui() {
        return guiConfig;
    }

    public LifeStorage lives() {
        return lifeStorage;
    }

    public BanStorage bans() {
        return banStorage;
    }

    public CombatTagManager combat() {
        return combatTagManager;
    }

    public SettingsChatListener settingsChat() {
        return settingsChatListener;
    }

    // Rejects GUI clicks that arrive within 200 ms of the player's previous accepted click.
    public boolean allowGuiClick(Player player) {
        long now = System.currentTimeMillis();
        Long last = guiClickGuard.get(player.getUniqueId());
        // For example, with a last click at 1000 and now at 1150 the 150 ms gap is rejected, and
        // the stored time stays at 1000.
        if (last != null && now - last < 200L) {
            return false;
        }
        guiClickGuard.put(player.getUniqueId(), now);
        return true;
    }

    public int maxLives() {
        return getConfig().getInt("lives.max", 20);
    }

    public int startingLives() {
        return getConfig().getInt("lives.starting", 10);
    }

    public int stealPerKill() {
        return getConfig().getInt("lives.steal-per-kill", 1);
    }

    public int losePerDeath() {
        return getConfig().getInt("lives.lose-per-death", 1);
    }

    public boolean banOnZeroLives() {
        return getConfig().getBoolean("bans.ban-on-zero-lives", true);
    }

    public String zeroLivesReason() {
        return getConfig().getString("bans.reason", "Ran out of hearts.");
    }

    public boolean combatEnabled() {
        return getConfig().getBoolean("combat.enabled", true);
    }

    public int combatTagSeconds() {
        return getConfig().getInt("combat.tag-seconds", 30);
    }

    public boolean combatPunishLogout() {
        return getConfig().getBoolean("combat.punish-logout", true);
    }

    public int combatLogoutPenaltyLives() {
        return getConfig().getInt("combat.logout-penalty-lives", 1);
    }

    public boolean graceEnabled() {
        return getConfig().getBoolean("grace-period.enabled", false);
    }

    /**
     * Active only when grace is enabled, the active flag is set and the end time is still ahead. A
     * read that finds the end time passed also writes active=false and saves config.yml.
     */
    public boolean isGracePeriodActive() {
        if (!graceEnabled()) {
            return false;
        }
        if (!getConfig().getBoolean("grace-period.active", false)) {
            return false;
        }
        long end = getConfig().getLong("grace-period.end-epoch-millis", 0L);
        if (System.currentTimeMillis() >= end) {
            getConfig().set("grace-period.active", false);
            saveConfig();
            return false;
        }
        return true;
    }

    public long graceRemainingSeconds() {
        long end = getConfig().getLong("grace-period.end-epoch-millis", 0L);
        long remaining = end - System.currentTimeMillis();
        if (remaining <= 0L) {
            return 0L;
        }
        // Rounds up so a partial second still counts; 1500 ms left gives 2.
        return (long) Math.ceil(remaining / 1000.0);
    }

    public long graceTotalSeconds() {
        // Clamped to at least 1, so dividing by this total never divides by zero.
        return Math.max(1L, getConfig().getLong("grace-period.total-seconds", 3600L));
    }

    public String graceRemainingFormatted() {
        long seconds = graceRemainingSeconds();
        Duration duration = Duration.ofSeconds(seconds);
        // toHours is not wrapped at 24, so 3725 seconds gives "01h 02m 05s" and 90000 seconds
        // gives "25h 00m 00s".
        long hours = duration.toHours();
        long minutes = duration.toMinutesPart();
        long secs = duration.toSecondsPart();
        return String.format("%02dh %02dm %02ds", hours, minutes, secs);
    }

    public void setGraceEnabled(boolean enabled) {
        getConfig().set("grace-period.enabled", enabled);
        // Disabling also clears the active flag, so a later enable does not resume the old period
        // by itself.
        if (!enabled) {
            getConfig().set("grace-period.active", false);
        }
        saveConfig();
    }

    public void setGraceActive(boolean active) {
        if (!graceEnabled() && active) {
            setGraceEnabled(true);
        }
        getConfig().set("grace-period.active", active);
        if (active) {
            long end = getConfig().getLong("grace-period.end-epoch-millis", 0L);
            // Turning grace on with no end time ahead starts a fresh one-hour window and resets
            // the total to 3600 seconds; an end time still ahead is kept.
            if (end <= System.currentTimeMillis()) {
                getConfig().set("grace-period.end-epoch-millis", System.currentTimeMillis() + 3600000L);
                getConfig().set("grace-period.total-seconds", 3600L);
            }
        }
        saveConfig();
    }

    public void addGraceMillis(long millis) {
        long now = System.currentTimeMillis();
        long currentEnd = getConfig().getLong("grace-period.end-epoch-millis", 0L);
        // Time is added to the later of now and the current end. With the end 10 minutes ahead,
        // adding 5 minutes leaves 15 minutes; with the end already passed, it leaves 5 minutes
        // from now.
        long base = Math.max(now, currentEnd);
        // A negative amount can shorten the period, but never below now.
        long updated = Math.max(now, base + millis);
        long currentTotal = Math.max(1L, getConfig().getLong("grace-period.total-seconds", 3600L));
        long updatedTotal = Math.max(1L, currentTotal + Math.round(millis / 1000.0));
        getConfig().set("grace-period.end-epoch-millis", updated);
        getConfig().set("grace-period.total-seconds", updatedTotal);
        // This enables grace but leaves the active flag untouched.
        if (updated > now) {
            setGraceEnabled(true);
        }
        saveConfig();
    }

    public boolean graceBossBarEnabled() {
        return getConfig().getBoolean("grace-period.bossbar.enabled", true);
    }

    public String messagePrefix() {
        return getConfig().getString("messages.prefix", "&6&lLuxLifeSteal &8» &f");
    }

    public String banScreen(String playerName, String reason, String source, Instant bannedAt) {
        // Null arguments fall back to defaults, and the zero-lives reason from config is used when
        // no reason is given. The '&' color codes in the message are then translated.
        return ChatColor.translateAlternateColorCodes('&', messages().get(
                "ban.kick-message",
                Map.of(
                        "%player%", playerName == null ? "Unknown" : playerName,
                        "%reason%", reason == null ? zeroLivesReason() : reason,
                        "%source%", source == null ? "LuxLifeSteal" : source,
                        "%date%", bannedAt == null ? "Unknown" : BAN_DATE_FORMATTER.format(bannedAt)
                )
        ));
    }

    public void reloadPluginFiles() {
        // Config is reloaded first so the managers reloaded after it read the new values.
        reloadConfig();
        messages().reload();
        gui().reload();
        lives().reload();
        // Applied again after the reload because the configured lives.max may have changed.
        lives().enforceServerMaxForAll();
        bans().reload();
        if (combatTagManager != null) {
            // stop clears all combat tags and opponent links, so a reload ends every fight in
            // progress.
            combatTagManager.stop();
            combatTagManager.start();
        }
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have thrown before assigning it.
        if (lifeStorage != null) {
            lifeStorage.save();
        }
        if (banStorage != null) {
            banStorage.save();
        }
        if (combatTagManager != null) {
            combatTagManager.stop();
        }
        if (gracePeriodBossBarManager != null) {
            gracePeriodBossBarManager.stop();
        }
    }
}
