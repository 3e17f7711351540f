package com.ixlevik.noxkit.api.command;

import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;

/**
 * Everything needed to register one command at run time; a null permission means anyone may run
 * it, and a null tab completer falls back to online player names.
 */
public record CommandDefinition(
    String name,
    String description,
    String usage,
    String permission,
    List<String> aliases,
    CommandExecutor executor,
    TabCompleter tabCompleter
) {
    /**
     * The builder only sets a tab completer; every other field gets its default in build.
     */
    public static Builder builder(String name, CommandExecutor executor) {
        return new Builder(name, executor);
    }

    /**
     * Builder settings take effect only on build; each build gives a new definition.
     */
    public static final class Builder {

        private final String name;
        private final CommandExecutor executor;
        private TabCompleter tabCompleter;

        private Builder(String name, CommandExecutor executor) {
            this.name = name;
            this.executor = executor;
        }

        public Builder tabCompleter(TabCompleter tabCompleter) {
            this.tabCompleter = tabCompleter;
            return this;
        }

        /**
         * For example, the name "spawn" gives the usage "/spawn".
         */
        public CommandDefinition build() {
            // No description, the usage "/name", no permission and no aliases.
            return new CommandDefinition(name, "", "/" + name, null, List.of(), executor, tabCompleter);
        }
    }
}
