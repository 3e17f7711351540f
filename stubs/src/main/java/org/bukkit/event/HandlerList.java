// Stand-in for the Paper API (org.bukkit.event.HandlerList): one registry of every @EventHandler
// method, called in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public final class HandlerList {
    private record Handler(Listener listener, Plugin plugin, Method method, EventHandler annotation) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    public static void register(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned; Bukkit also includes
        // inherited public methods.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // Methods with a wrong signature are skipped silently, where Bukkit logs an error for
            // them.
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                HANDLERS.add(new Handler(listener, plugin, method, annotation));
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(handler -> handler.plugin() == plugin);
    }

    public static void unregisterAll() {
        HANDLERS.clear();
    }

    public static void call(Event event) {
        List<Handler> handlers = new ArrayList<>();
        for (Handler handler : HANDLERS) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                handlers.add(handler);
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (Handler handler : handlers) {
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                handler.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + exception.getCause());
                exception.getCause().printStackTrace();
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
