// Stand-in for the Paper API (org.bukkit.plugin.PluginManager): loads the jars of a plugins folder,
// enables and disables them, and passes events to the registered listeners.
package org.bukkit.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class PluginManager {
    private final Map<String, PluginClassLoader> loaders = new LinkedHashMap<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.register(listener, plugin);
    }

    public void callEvent(Event event) {
        HandlerList.call(event);
    }

    public Plugin getPlugin(String name) {
        PluginClassLoader loader = loaders.get(name);
        return loader == null ? null : loader.getPlugin();
    }

    /**
     * Loads every jar in the folder, a plugin after the plugins it depends on, and enables them.
     */
    public void loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        List<PluginClassLoader> pending = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                pending.add(new PluginClassLoader(jar, folder, this));
            } catch (Exception exception) {
                Bukkit.getServer().print("[console] Could not load " + jar.getName() + ": " + exception);
            }
        }
        // Only depend orders loading; softdepend and loadbefore in plugin.yml are ignored, unlike
        // Paper.
        pending.sort((first, second) -> first.getPluginName().compareToIgnoreCase(second.getPluginName()));
        while (!pending.isEmpty()) {
            // When no pending plugin has all its dependencies loaded, the first one is enabled
            // anyway; Paper refuses to load a plugin with a missing dependency.
            PluginClassLoader next = pending.stream()
                    .filter(loader -> loaders.keySet().containsAll(loader.getDepend()))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            loaders.put(next.getPluginName(), next);
            // Each plugin is enabled as soon as it is loaded; Paper loads all plugins before
            // enabling any.
            enable(next);
        }
    }

    private void enable(PluginClassLoader loader) {
        try {
            JavaPlugin plugin = loader.loadPlugin();
            plugin.getLogger().info("Enabling " + loader.getPluginName() + " v" + loader.getVersion());
            plugin.onEnable();
            enabled.add(plugin);
        } catch (Throwable exception) {
            Bukkit.getServer().print("[" + loader.getPluginName() + "] Error occurred while enabling: " + exception);
            exception.printStackTrace();
            disable(loader);
        }
    }

    public void disablePlugins() {
        List<String> names = new ArrayList<>(loaders.keySet());
        Collections.reverse(names);
        names.forEach(name -> disable(loaders.remove(name)));
    }

    private void disable(PluginClassLoader loader) {
        JavaPlugin plugin = loader.getPlugin();
        if (plugin != null && enabled.remove(plugin)) {
            plugin.getLogger().info("Disabling " + loader.getPluginName() + " v" + loader.getVersion());
            try {
                plugin.onDisable();
            } catch (Throwable exception) {
                plugin.getLogger().severe("Error occurred while disabling: " + exception);
            }
        }
        if (plugin != null) {
            Bukkit.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    /**
     * A class from the jars of the named plugins (null: of every loaded plugin), else null.
     */
    public Class<?> findClass(String className, List<String> pluginNames) {
        for (String name : pluginNames == null ? new ArrayList<>(loaders.keySet()) : pluginNames) {
            PluginClassLoader loader = loaders.get(name);
            Class<?> found = loader == null ? null : loader.findOwnClass(className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
