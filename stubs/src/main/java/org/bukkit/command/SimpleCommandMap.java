// Stand-in for the Paper API (org.bukkit.command.SimpleCommandMap): commands by lower-case label,
// also as "prefix:label"; a taken plain label or alias is left to its first owner.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = false;
        for (String label : labels(command)) {
            // True if any label, alias included, was free; Bukkit counts only the name and drops
            // taken aliases.
            registered |= knownCommands.putIfAbsent(label, command) == null;
            knownCommands.put(prefix + ":" + label, command);
        }
        return registered;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs "label args..." for the sender; false when no command has that label.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    private static List<String> labels(Command command) {
        List<String> labels = new ArrayList<>();
        labels.add(command.getName().toLowerCase(Locale.ROOT));
        command.getAliases().forEach(alias -> labels.add(alias.toLowerCase(Locale.ROOT)));
        return labels;
    }
}
