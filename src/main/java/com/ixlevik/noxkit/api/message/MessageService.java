/*
 * Declares text messaging operations: parsing MiniMessage markup into Adventure components,
 * optionally with tag resolvers, and delivering text to one sender, as a broadcast, or to a
 * player's action bar.
 */
package com.ixlevik.noxkit.api.message;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public interface MessageService {
    Component parse(String input);
    Component parse(String input, TagResolver... resolvers);
    MiniMessage miniMessage();

    void send(CommandSender sender, String message);
    void send(CommandSender sender, Component component);
    void broadcast(String message);
    void actionBar(Player player, String message);
}
