/*
 * Registers commands straight into the server's command map at runtime and removes them again. The
 * live command map and its name-to-command table are read by reflection once, in the constructor.
 * Two maps, keyed by the lower-cased command name, record which commands this service added and
 * which plugin owns each one. Unregister methods only touch entries in these maps, so commands
 * added by other code are never removed here, though get can still return them.
 */
package com.ixlevik.noxkit.api.command.impl;

import com.ixlevik.noxkit.api.command.CommandDefinition;
import com.ixlevik.noxkit.api.command.CommandService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.Plugin;

public final class BukkitCommandService implements CommandService {

    private final SimpleCommandMap commandMap;
    /**
     * This is the command map's own table rather than a copy, so removing entries here changes
     * what the server resolves.
     */
    private final Map<String, Command> knownCommands;
    private final Map<String, DynamicPluginCommand> dynamicCommands = new ConcurrentHashMap<>();
    private final Map<String, Plugin> commandOwners = new ConcurrentHashMap<>();

    /**
     * Construction throws IllegalStateException if either reflective lookup fails, so a service
     * that exists always has both fields set.
     */
    public BukkitCommandService() {
        this.commandMap = resolveCommandMap();
        this.knownCommands = resolveKnownCommands(commandMap);
    }

    @Override
    public boolean register(Plugin owner, CommandDefinition definition) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(definition, "definition");
        if (definition.executor() == null) {
            throw new IllegalArgumentException("Command executor cannot be null.");
        }
        if (definition.name() == null || definition.name().isBlank()) {
            throw new IllegalArgumentException("Command name cannot be blank.");
        }

        // Names match without regard to case, so "Heal" and "heal" are the same entry; a taken
        // name returns false before anything is changed.
        String normalized = normalize(definition.name());
        if (dynamicCommands.containsKey(normalized) || knownCommands.containsKey(normalized)) {
            return false;
        }

        DynamicPluginCommand command = new DynamicPluginCommand(
            owner,
            definition.name(),
            definition.description(),
            definition.usage(),
            definition.permission(),
            definition.aliases(),
            definition.executor(),
            definition.tabCompleter()
        );

        // The owner's lower-cased name is the fallback prefix, so an owner named "Kits" also gets
        // the label "kits:heal".
        commandMap.register(owner.getName().toLowerCase(Locale.ROOT), command);
        dynamicCommands.put(normalized, command);
        commandOwners.put(normalized, owner);
        return true;
    }

    @Override
    public void unregister(String name) {
        String normalized = normalize(name);
        // Removal from this service's maps happens first; an unknown name returns quietly, and a
        // null name throws NullPointerException inside normalize.
        DynamicPluginCommand command = dynamicCommands.remove(normalized);
        commandOwners.remove(normalized);
        if (command == null) {
            return;
        }
        command.unregister(commandMap);
        removeKnownMappings(command);
    }

    @Override
    public void unregisterByOwner(Plugin owner) {
        String ownerName = owner.getName();
        // Iterates a copy because unregister removes from commandOwners during the loop. Owners
        // match by plugin name, not by object identity.
        for (Map.Entry<String, Plugin> entry : new HashMap<>(commandOwners).entrySet()) {
            if (entry.getValue().getName().equals(ownerName)) {
                unregister(entry.getKey());
            }
        }
    }

    @Override
    public void unregisterAll() {
        // A snapshot of the keys is taken for the same reason, since each unregister call shrinks
        // dynamicCommands.
        for (String commandName : new ArrayList<>(dynamicCommands.keySet())) {
            unregister(commandName);
        }
    }

    @Override
    public Optional<Command> get(String name) {
        // Reads the server table, so this also finds commands this service did not register.
        return Optional.ofNullable(knownCommands.get(normalize(name)));
    }

    private void removeKnownMappings(DynamicPluginCommand command) {
        String commandName = normalize(command.getName());
        // The two-argument remove deletes a key only if it still maps to this command, leaving
        // another command that has since taken the label untouched.
        knownCommands.remove(commandName, command);
        for (String alias : command.getAliases()) {
            knownCommands.remove(normalize(alias), command);
        }
        // This sweep catches any other key still pointing at this object, such as the prefixed
        // labels added at registration.
        knownCommands.entrySet().removeIf(entry -> entry.getValue() == command);
    }

    private String normalize(String commandName) {
        // Locale.ROOT keeps lower-casing the same regardless of the server's default locale.
        return commandName.toLowerCase(Locale.ROOT);
    }

    private static SimpleCommandMap resolveCommandMap() {
        try {
            // Looks up a public getCommandMap method on the runtime server class.
            Method method = Bukkit.getServer().getClass().getMethod("getCommandMap");
            return (SimpleCommandMap) method.invoke(Bukkit.getServer());
        } catch (Exception exception) {
            throw new IllegalStateException("Could not access Bukkit command map.", exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Command> resolveKnownCommands(SimpleCommandMap map) {
        try {
            // Reads the private field with access checks turned off.
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            return (Map<String, Command>) field.get(map);
        } catch (Exception exception) {
            throw new IllegalStateException("Could not access known command registry.", exception);
        }
    }
}
