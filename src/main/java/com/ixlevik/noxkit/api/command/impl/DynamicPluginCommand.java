package com.ixlevik.noxkit.api.command.impl;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

/**
 * A command added to the server's command map at run time, without an entry in plugin.yml.
 */
public final class DynamicPluginCommand extends Command implements PluginIdentifiableCommand {

    private final Plugin owner;
    private final CommandExecutor executor;
    private final TabCompleter tabCompleter;

    public DynamicPluginCommand(
        Plugin owner,
        String name,
        String description,
        String usage,
        String permission,
        List<String> aliases,
        CommandExecutor executor,
        TabCompleter tabCompleter
    ) {
        // The name and aliases are registered as given.
        super(name, description, usage, aliases);
        this.owner = owner;
        this.executor = executor;
        this.tabCompleter = tabCompleter;
        // With no permission set, testPermission passes for everyone.
        if (permission != null) {
            setPermission(permission);
        }
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // testPermission sends the no-permission message itself.
        if (!testPermission(sender)) {
            // true here keeps Bukkit from adding a usage message on top of the denial.
            return true;
        }
        // A false result from the executor shows the usage, as for plugin.yml commands.
        if (!executor.onCommand(sender, this, commandLabel, args) && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage());
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (tabCompleter != null) {
            List<String> completions = tabCompleter.onTabComplete(sender, this, alias, args);
            // A null result becomes an empty list and does not fall back to player names.
            return completions == null ? List.of() : completions;
        }
        // Without a completer, Bukkit's default offers the online player names.
        return super.tabComplete(sender, alias, args);
    }

    /**
     * Ties the command to its owning plugin.
     */
    @Override
    public Plugin getPlugin() {
        return owner;
    }
}
