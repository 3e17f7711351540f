// Stand-in for the Paper server's plugin class loader: a plugin's classes come from its own jar
// first, then from the jars of the plugins it depends on, then from the server, then from any other
// plugin's jar. Its plugin.yml commands are registered when the plugin is created.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;

public final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final PluginManager manager;
    private final YamlConfiguration description;
    private final File dataFolder;
    private JavaPlugin plugin;

    public PluginClassLoader(File jar, File pluginsFolder, PluginManager manager) throws IOException {
        super(new URL[] {jar.toURI().toURL()}, PluginManager.class.getClassLoader());
        this.manager = manager;
        URL url = findResource("plugin.yml");
        if (url == null) {
            throw new IOException("no plugin.yml");
        }
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            this.description = YamlConfiguration.loadConfiguration(reader);
        }
        this.dataFolder = new File(pluginsFolder, getPluginName());
    }

    public String getPluginName() {
        return description.getString("name");
    }

    public String getVersion() {
        // A missing version gives an empty string; Paper rejects a plugin.yml without a version.
        return description.getString("version", "");
    }

    public List<String> getDepend() {
        return description.getStringList("depend");
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getString("main"), true, this);
        // Paper creates the plugin in the loader's constructor; here it waits until loadPlugin,
        // just before enabling.
        main.getDeclaredConstructor().newInstance();
        ConfigurationSection commands = description.getConfigurationSection("commands");
        for (String name : commands == null ? List.<String>of() : commands.getKeys(false)) {
            String path = "commands." + name;
            Object aliases = description.get(path + ".aliases");
            PluginCommand command = new PluginCommand(name, plugin, description.getString(path + ".description", ""),
                    description.getString(path + ".usage", "/" + name),
                    aliases instanceof String alias ? List.of(alias) : description.getStringList(path + ".aliases"));
            // The permission-message key of plugin.yml is not read here, unlike Paper.
            command.setPermission(description.getString(path + ".permission"));
            Bukkit.getServer().getCommandMap().register(getPluginName().toLowerCase(Locale.ROOT), command);
        }
        return plugin;
    }

    void initialize(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.init(this, getPluginName(), dataFolder);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findOwnClass(name);
            if (found == null) {
                found = manager.findClass(name, getDepend());
            }
            if (found == null) {
                try {
                    found = getParent().loadClass(name);
                } catch (ClassNotFoundException ignored) {
                    found = manager.findClass(name, null);
                }
            }
            if (found == null) {
                throw new ClassNotFoundException(name);
            }
            return found;
        }
    }

    /**
     * A class of this plugin's own jar, else null.
     */
    public Class<?> findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found != null || name.startsWith("java.")) {
                return found;
            }
            try {
                return findClass(name);
            } catch (ClassNotFoundException exception) {
                return null;
            }
        }
    }
}
