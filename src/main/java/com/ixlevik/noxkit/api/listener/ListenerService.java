package com.ixlevik.noxkit.api.listener;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface ListenerService {
    void register(Plugin owner, Listener listener);

    /**
     * Registers in array order; an empty array does nothing.
     */
    default void registerAll(Plugin owner, Listener... listeners) {
        for (Listener listener : listeners) {
            register(owner, listener);
        }
    }

    void unregister(Listener listener);

    /**
     * Unregisters every listener recorded for this owner.
     */
    void unregisterByOwner(Plugin owner);

    /**
     * Discovers listeners in the plugin jar annotated with {@link AutoRegister}, instantiates them,
     * and registers them automatically.
     */
    int autoRegister(Plugin owner);
}
