// Stand-in for the Paper API (org.bukkit.command.ConsoleCommandSender): prints "[console] TEXT" and
// holds every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[console] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[console] " + Bukkit.getServer().plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
