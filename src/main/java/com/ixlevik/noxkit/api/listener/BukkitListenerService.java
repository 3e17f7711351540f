/*
 * Registers Bukkit event listeners and records which plugin owns each one, so they can be removed
 * singly or per plugin. autoRegister scans the owner's jar, picks concrete classes that are marked
 * with AutoRegister and implement Listener, creates an instance of each and passes it through
 * register. Failures in scanning or creating instances are logged as warnings and skipped, so one
 * bad class does not stop the others.
 */
package com.ixlevik.noxkit.api.listener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public final class BukkitListenerService implements ListenerService {

    /**
     * Keyed by listener instance, so registering the same instance again only overwrites its
     * owner.
     */
    private final Map<Listener, Plugin> listeners = new ConcurrentHashMap<>();

    @Override
    public void register(Plugin owner, Listener listener) {
        // Events are hooked up with Bukkit first; the map only tracks the listener for later
        // removal.
        Bukkit.getPluginManager().registerEvents(listener, owner);
        listeners.put(listener, owner);
    }

    @Override
    public void unregister(Listener listener) {
        HandlerList.unregisterAll(listener);
        listeners.remove(listener);
    }

    @Override
    public void unregisterByOwner(Plugin owner) {
        // removeIf on the concurrent map's entry set detaches each matching listener from all
        // handler lists as it drops the entry.
        listeners.entrySet().removeIf(entry -> {
            if (entry.getValue().equals(owner)) {
                HandlerList.unregisterAll(entry.getKey());
                return true;
            }
            return false;
        });
    }

    @Override
    public int autoRegister(Plugin owner) {
        int total = 0;
        for (Class<?> candidate : scanPluginClasses(owner)) {
            // Both conditions must hold: the annotation alone, or Listener alone, is not enough.
            if (!candidate.isAnnotationPresent(AutoRegister.class) || !Listener.class.isAssignableFrom(candidate)) {
                continue;
            }
            // Skips types that cannot be instantiated.
            if (candidate.isInterface() || Modifier.isAbstract(candidate.getModifiers())) {
                continue;
            }
            if (candidate.getDeclaringClass() != null && !Modifier.isStatic(candidate.getModifiers())) {
                owner.getLogger().warning("Skipping non-static inner listener: " + candidate.getName());
                continue;
            }

            // A null result means construction failed and was already logged.
            Listener listener = instantiate(owner, candidate);
            if (listener == null) {
                continue;
            }
            register(owner, listener);
            total++;
        }
        // Returns the number of listeners actually registered, not the number of classes scanned.
        return total;
    }

    private Listener instantiate(Plugin owner, Class<?> candidate) {
        try {
            // A constructor taking the Plugin is preferred, so listeners can receive their owner.
            // Only its absence falls through to the no-arg attempt.
            Constructor<?> pluginConstructor = candidate.getDeclaredConstructor(Plugin.class);
            pluginConstructor.setAccessible(true);
            return (Listener) pluginConstructor.newInstance(owner);
        } catch (NoSuchMethodException ignored) {
            // Try no-arg fallback.
        } catch (Exception exception) {
            // Any other failure, such as a constructor that throws, returns null without trying
            // the no-arg constructor.
            owner.getLogger().warning("Could not create listener " + candidate.getName() + ": " + exception.getMessage());
            return null;
        }

        try {
            Constructor<?> noArgConstructor = candidate.getDeclaredConstructor();
            noArgConstructor.setAccessible(true);
            return (Listener) noArgConstructor.newInstance();
        } catch (Exception exception) {
            owner.getLogger().warning("Could not create listener " + candidate.getName() + ": " + exception.getMessage());
            return null;
        }
    }

    private List<Class<?>> scanPluginClasses(Plugin owner) {
        List<Class<?>> classes = new ArrayList<>();
        File source;
        try {
            // Resolves the jar or directory the plugin class was loaded from.
            source = new File(owner.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException exception) {
            owner.getLogger().warning("Could not resolve plugin source path for auto-register.");
            return classes;
        }

        // Only a jar is scanned; any other source yields an empty list.
        if (!source.getName().endsWith(".jar")) {
            return classes;
        }

        try (JarFile jarFile = new JarFile(source)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Entries with "$" are skipped, so nested and anonymous classes are never
                // considered.
                if (!name.endsWith(".class") || name.contains("$") || name.equals("module-info.class")) {
                    continue;
                }

                // Strips the six characters of ".class" and turns path separators into dots, for
                // example "com/a/B.class" becomes "com.a.B".
                String className = name.substring(0, name.length() - 6).replace('/', '.');
                try {
                    // Loading with initialize set to false keeps static initializers from running
                    // for classes that are only being inspected.
                    Class<?> clazz = Class.forName(className, false, owner.getClass().getClassLoader());
                    classes.add(clazz);
                } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
                    // Ignore classes that cannot be loaded in this plugin context.
                }
            }
        } catch (IOException exception) {
            // An I/O error keeps whatever classes were collected before it happened.
            owner.getLogger().warning("Could not scan plugin jar for auto-registered listeners: " + exception.getMessage());
        }

        return classes;
    }
}
