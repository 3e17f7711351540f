/*
 * Defines how commands are registered at runtime, each tied to an owning plugin so they can be
 * removed one at a time, per plugin or all together, and how a command is looked up by name.
 */
package com.ixlevik.noxkit.api.command;

import java.util.Optional;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

public interface CommandService {
    boolean register(Plugin owner, CommandDefinition definition);

    /**
     * Both overloads build a definition from the name and executor, then pass it to the main
     * register method.
     */
    default boolean register(Plugin owner, String name, CommandExecutor executor) {
        return register(owner, CommandDefinition.builder(name, executor).build());
    }

    default boolean register(Plugin owner, String name, CommandExecutor executor, TabCompleter tabCompleter) {
        return register(owner, CommandDefinition.builder(name, executor).tabCompleter(tabCompleter).build());
    }

    void unregister(String name);

    void unregisterByOwner(Plugin owner);

    void unregisterAll();

    Optional<Command> get(String name);
}
