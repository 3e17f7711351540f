/*
 * Reports life counts through the message file. With no argument, a player gets hearts.self with
 * their own lives and plugin.maxLives(), and any other sender gets hearts.console-usage. With a
 * name, that online player's lives fill hearts.other. Tab completion suggests matching online
 * names for the first argument.
 */
package com.ixlevik.command;

import com.ixlevik.LuxLifeSteal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class HeartsCommand implements TabExecutor {
    private final LuxLifeSteal plugin;

    public HeartsCommand(LuxLifeSteal plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.messages().send(sender, "hearts.self", Map.of(
                        "%lives%", String.valueOf(plugin.lives().getLives(player.getUniqueId())),
                        "%max%", String.valueOf(plugin.maxLives())
                ));
            } else {
                plugin.messages().send(sender, "hearts.console-usage");
            }
            // Every branch returns true, so Bukkit never prints the usage line from plugin.yml.
            return true;
        }

        // Only online players are looked up, by their exact name.
        Player target = Bukkit.getPlayerExact(args[0]);
        // A null target means no online player has exactly that name; the reply echoes the
        // argument as typed, and arguments after the first are ignored.
        if (target == null) {
            plugin.messages().send(sender, "hearts.not-found", Map.of("%target%", args[0]));
            return true;
        }
        plugin.messages().send(sender, "hearts.other", Map.of(
                "%target%", target.getName(),
                "%lives%", String.valueOf(plugin.lives().getLives(target.getUniqueId())),
                "%max%", String.valueOf(plugin.maxLives())
        ));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        // An empty list, unlike null, keeps Bukkit from adding its own player-name suggestions, so
        // later arguments get none.
        if (args.length != 1) {
            return names;
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Matching is a case-blind prefix test: typing "st" offers "Steve", and the name is
            // added with its real case.
            if (online.getName().toLowerCase(Locale.ROOT).startsWith(typed)) {
                names.add(online.getName());
            }
        }
        return names;
    }
}
