/*
 * Handles /lifesteal. With no arguments, a player gets the admin main menu and any other sender
 * gets the usage message. "reload", in any case, calls reloadPluginFiles and then confirms with
 * general.reloaded. Any other first argument gets the usage message.
 */
package com.ixlevik.command;

import com.ixlevik.LuxLifeSteal;
import com.ixlevik.menu.AdminMainMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * /lifesteal; the luxlifesteal.admin permission is declared in plugin.yml and checked by the
 * server.
 */
public final class LifeStealCommand implements TabExecutor {
    private final LuxLifeSteal plugin;

    public LifeStealCommand(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                new AdminMainMenu(plugin).displayTo(player);
            } else {
                plugin.messages().send(sender, "general.usage");
            }
            // Returning true in every branch keeps Bukkit from printing the plugin.yml usage line.
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPluginFiles();
            plugin.messages().send(sender, "general.reloaded");
            return true;
        }
        plugin.messages().send(sender, "general.usage");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The typed argument is lower-cased because the candidate is lowercase: "" or "REL" both
        // offer reload, while "rx" offers nothing.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            completions.add("reload");
        }
        return completions;
    }
}
