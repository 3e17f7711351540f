/*
 * Implements messaging on one shared MiniMessage instance. Each send, broadcast and action bar
 * call that takes a string runs it through parse first and then hands the component to the
 * recipient. The component overload of send skips parsing, so callers can pass prebuilt
 * components.
 */
package com.ixlevik.noxkit.api.message;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MiniMessageService implements MessageService {
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public Component parse(String input) {
        return miniMessage.deserialize(input);
    }

    @Override
    public Component parse(String input, TagResolver... resolvers) {
        return miniMessage.deserialize(input, resolvers);
    }

    @Override
    public MiniMessage miniMessage() {
        return miniMessage;
    }

    @Override
    public void send(CommandSender sender, String message) {
        sender.sendMessage(parse(message));
    }

    @Override
    public void send(CommandSender sender, Component component) {
        sender.sendMessage(component);
    }

    @Override
    public void broadcast(String message) {
        // The message is parsed once and the same component goes to the console and then to each
        // online player, so markup is not re-parsed for every recipient.
        Component component = parse(message);
        Bukkit.getConsoleSender().sendMessage(component);
        Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(component));
    }

    @Override
    public void actionBar(Player player, String message) {
        player.sendActionBar(parse(message));
    }
}
