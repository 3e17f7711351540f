// Stand-in for the Paper API (org.bukkit.command.CommandMap).
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
}
