// Stand-in for a Paper server: a console server that loads the plugin jars of <folder>/plugins/,
// ticks 20 times a second on the main thread and plays the game's part for the console lines listed
// in the README, read one a tick from standard input (or handed to run(..) by a test).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private static final long TICK_NANOS = 50_000_000L;
    private static final String END = "\u0000end";

    private final Server server;
    private long nextTick = System.nanoTime();

    public Console(File folder, Consumer<String> output) {
        this.server = new Server(output);
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        server.getPluginManager().loadPlugins(plugins);
    }

    public static void main(String[] args) throws InterruptedException {
        Console console = new Console(new File(args.length > 0 ? args[0] : "."), line -> {
            System.out.println(line);
            System.out.flush();
        });
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add(END);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(TICK_NANOS, TimeUnit.NANOSECONDS);
            if (line == null) {
                console.tick();
            } else if (line.equals(END) || line.trim().equals("stop")) {
                break;
            } else {
                console.run(line);
            }
        }
        console.stop();
        System.exit(0);
    }

    /**
     * Handles one console line, then runs one tick.
     */
    public void run(String line) {
        try {
            handle(line.trim());
        } catch (RuntimeException exception) {
            server.print("[console] " + line + " failed: " + exception);
        }
        tick();
    }

    /**
     * Runs the scheduler's due tasks and shows changed boss bars, then waits for the next tick.
     */
    public void tick() {
        server.getScheduler().tick();
        server.getOnlinePlayers().forEach(Player::updateBossBars);
        nextTick = Math.max(nextTick + TICK_NANOS, System.nanoTime());
        long sleep = nextTick - System.nanoTime();
        if (sleep > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void stop() {
        server.getPluginManager().disablePlugins();
    }

    private void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            dispatch(server.getConsoleSender(), line.substring(1));
            return;
        }
        String[] words = line.split(" ", 3);
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(server.player(words[1]));
            case "quit" -> online(words[1]).disconnect();
            case "op" -> server.player(words[1]).setOp(true);
            case "chat" -> chat(online(words[1]), words.length > 2 ? words[2] : "");
            case "tab" -> tab(online(words[1]), words[2]);
            case "click" -> click(online(words[1]), words[2].split(" "));
            case "close" -> online(words[1]).closeInventory();
            case "inv" -> inventory(online(words[1]));
            case "info" -> info(online(words[1]));
            case "hit" -> hit(online(words[1]), online(words[2].split(" ")[0]), Double.parseDouble(words[2].split(" ")[1]));
            case "die" -> die(online(words[1]), null);
            case "wait" -> {
                long ticks = Math.round(Double.parseDouble(words[1]) * 20);
                for (long i = 0; i < ticks; i++) {
                    tick();
                }
            }
            default -> server.print("[console] Unknown console line: " + line);
        }
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(Player player) {
        if (player.isOnline()) {
            return;
        }
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(player.getUniqueId());
        server.getPluginManager().callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            server.print("[" + player.getName() + "] kicked: " + login.getKickMessage().replace("\n", " | ").replaceAll("\u00A7.", ""));
            return;
        }
        player.setOnline(true);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        if (player.getHealth() <= 0) {
            respawn(player);
        }
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        Thread chatThread = new Thread(() -> server.getPluginManager().callEvent(event), "chat thread");
        chatThread.start();
        try {
            chatThread.join();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        if (!event.isCancelled()) {
            Component message = Component.text("<" + player.getName() + "> " + text);
            server.getOnlinePlayers().forEach(viewer -> viewer.sendMessage(message));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!server.getCommandMap().dispatch(sender, commandLine)) {
            sender.sendMessage("Unknown command: /" + commandLine.split(" ")[0]);
        }
    }

    private void tab(Player player, String commandLine) {
        String[] parts = commandLine.substring(commandLine.startsWith("/") ? 1 : 0).split(" ", -1);
        Command command = server.getCommandMap().getCommand(parts[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        server.print("[" + player.getName() + "] completions: " + String.join(", ", completions));
    }

    private void click(Player player, String[] args) {
        InventoryView view = player.getOpenInventory();
        ClickType type = args.length > 1 ? ClickType.valueOf(args[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        server.getPluginManager().callEvent(new InventoryClickEvent(view, Integer.parseInt(args[0]), type));
    }

    private void inventory(Player player) {
        Inventory inventory = player.getOpenInventory().getTopInventory();
        if (inventory.getHolder() == null) {
            server.print("[" + player.getName() + "] no open inventory");
            return;
        }
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String name = item == null || item.getItemMeta().displayName() == null ? "" : server.plain(item.getItemMeta().displayName());
            if (name.isBlank()) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            parts.add("  " + slot + " " + item.getType() + " " + name);
            item.getItemMeta().lore().forEach(line -> parts.add(server.plain(line)));
            server.print(String.join(" | ", parts));
        }
    }

    private void info(Player player) {
        server.print("[" + player.getName() + "] health " + format(player.getHealth()) + " / "
                + format(player.getAttribute(Attribute.MAX_HEALTH).getBaseValue()));
    }

    private void hit(Player attacker, Player victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        victim.setHealth(Math.max(0, victim.getHealth() - damage));
        if (victim.getHealth() <= 0) {
            die(victim, attacker);
        }
    }

    private void die(Player victim, Player killer) {
        victim.setHealth(0);
        victim.setKiller(killer);
        server.getPluginManager().callEvent(new PlayerDeathEvent(victim));
        victim.setKiller(null);
        if (victim.isOnline()) {
            respawn(victim);
        }
    }

    private static void respawn(Player player) {
        player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
