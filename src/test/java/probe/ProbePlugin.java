/*
 * Runs scenario steps against each NoxKit service: commands, listeners, menus, messages,
 * scheduler, cooldowns and database pools. Each public method is one step and checks itself with
 * JUnit assertions, so a failed check throws out of the reflective call. The fields are the shared
 * fixtures: the nox command registered at enable, three tagged listeners, a root menu with a
 * 20-button paged menu built on it, and the database service. Several steps take a string that
 * picks a branch. defaultPool(false) relies on the database field left by an earlier
 * defaultPool(true).
 */
package probe;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevik.noxkit.NoxKit;
import com.ixlevik.noxkit.api.Menu.Button;
import com.ixlevik.noxkit.api.Menu.Menu;
import com.ixlevik.noxkit.api.Menu.MenuService;
import com.ixlevik.noxkit.api.Menu.PagedMenu;
import com.ixlevik.noxkit.api.command.CommandDefinition;
import com.ixlevik.noxkit.api.command.CommandService;
import com.ixlevik.noxkit.api.cooldown.CooldownService;
import com.ixlevik.noxkit.api.database.DatabaseConfig;
import com.ixlevik.noxkit.api.database.DatabaseService;
import com.ixlevik.noxkit.api.database.DatabaseType;
import com.ixlevik.noxkit.api.listener.ListenerService;
import com.ixlevik.noxkit.api.message.MessageService;
import com.ixlevik.noxkit.api.scheduler.SchedulerService;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** A plugin that depends on NoxKit; NoxKitTest calls its public methods by reflection. */
public final class ProbePlugin extends JavaPlugin {
    /**
     * The executor replies with the label it was invoked under and the joined arguments, so label
     * nx with args a b sends "nox nx a b".
     */
    private final CommandDefinition nox = new CommandDefinition("nox", "", "/nox", "probe.nox", List.of("nx"),
            (sender, command, label, args) -> {
                sender.sendMessage("nox " + label + " " + String.join(" ", args));
                return true;
            },
            (sender, command, label, args) -> Stream.of("alpha", "beta").filter(s -> s.startsWith(args[args.length - 1])).toList());
    /**
     * Tags a, b and c make each instance's join log line distinct, so the output shows which of
     * them are still registered after each listen step.
     */
    private final List<ProbeListener> listeners = List.of(new ProbeListener(this, "a"), new ProbeListener(this, "b"), new ProbeListener(this, "c"));
    /**
     * The menu that the paged menu is built on; it declares no buttons of its own.
     */
    private final Menu root = new Menu() {
        {
            setTitle(Component.text("Root"));
        }

        @Override
        protected void prepareButtons(Player player) {
        }
    };
    private final PagedMenu pages = new PagedMenu(root) {
        {
            setTitle(Component.text("Pages"));
        }

        @Override
        protected List<Button> getPageButtons(Player player) {
            // rangeClosed makes 20 buttons, Item 1 through Item 20, more than the root menu's
            // empty set.
            return IntStream.rangeClosed(1, 20).mapToObj(i -> Button.makeSimple(Material.PAPER, "<red>Item " + i, "entry")).toList();
        }
    };
    /**
     * Set by defaultPool(true) and read again by defaultPool(false), after NoxKit has stopped.
     */
    private DatabaseService database;

    /**
     * Looks the instance up on each call rather than caching it, so once NoxKit stops the lookup
     * itself throws, which defaultPool(false) checks.
     */
    private static NoxKit kit() {
        return NoxKit.getInstance();
    }

    @Override
    public void onEnable() {
        kit().commands().register(this, nox);
    }

    /** Before the stop the default pool answers; after it (kept from before) it is gone, as is NoxKit. */
    public void defaultPool(boolean enabled) throws Exception {
        if (enabled) {
            database = kit().database();
            try (Connection connection = database.getConnection("default")) {
                assertTrue(connection.isValid(1));
            }
        } else {
            assertThrows(IllegalStateException.class, NoxKit::getInstance);
            // The service reference outlives NoxKit, and asking it for a connection must then fail
            // with SQLException.
            assertThrows(SQLException.class, () -> database.getConnection("default"));
        }
    }

    private static DatabaseConfig config(DatabaseType type, String where) {
        String[] mysql = (where + "::::").split(":");
        return type == DatabaseType.SQLITE ? new DatabaseConfig(type, null, 0, null, null, null, where, 2, 1, 1000)
                : new DatabaseConfig(type, mysql[0], Integer.parseInt(mysql[1]), mysql[2], mysql[3], mysql[4], null, 2, 1, 1000);
    }

    /**
     * Runs a full lifecycle on a pool named p: create, connect, DDL, a parameterized insert, a
     * mapped query, remove, then recreate and shut down. The type string must be a DatabaseType
     * constant name, or valueOf throws.
     */
    public void database(String type, String where) throws Exception {
        DatabaseService db = kit().database();
        DatabaseConfig config = config(DatabaseType.valueOf(type), where);
        db.createPool("p", config);
        assertTrue(db.hasPool("p"));
        try (Connection connection = db.getConnection("p")) {
            assertTrue(connection.isValid(1));
        }
        db.updateAsync("p", "DROP TABLE IF EXISTS probe_t").join();
        db.updateAsync("p", "CREATE TABLE probe_t (a INT, b VARCHAR(9))").join();
        // Six placeholders take three value pairs, and the join yields the affected-row count, 3.
        assertEquals(3, db.updateAsync("p", "INSERT INTO probe_t VALUES (?, ?), (?, ?), (?, ?)", 1, "x", 2, "y", 3, "z").join());
        AtomicInteger rows = new AtomicInteger();
        // Rows with a >= 1 are x, y and z; b <> 'y' drops y, leaving x and z in order of a. The
        // mapper runs once per row, which the counter confirms as 2.
        assertEquals(List.of("x", "z"), db.queryAsync("p", "SELECT b FROM probe_t WHERE a >= ? AND b <> ? ORDER BY a", result -> {
            rows.incrementAndGet();
            return result.getString(1);
        }, 1, "y").join());
        assertEquals(2, rows.get());
        db.updateAsync("p", "DROP TABLE probe_t").join();
        db.removePool("p");
        assertFalse(db.hasPool("p"));
        // After removal the name is unknown, so getConnection fails with SQLException rather than
        // returning null.
        assertThrows(SQLException.class, () -> db.getConnection("p"));
        db.createPool("p", config);
        // shutdown also drops the freshly recreated p.
        db.shutdown();
        assertFalse(db.hasPool("p"));
    }

    public void poolErrors(String sqliteFile) throws Exception {
        DatabaseService db = kit().database();
        assertThrows(SQLException.class, () -> db.getConnection("none"));
        // join wraps the failure in CompletionException; the SQLException is its cause.
        assertInstanceOf(SQLException.class, assertThrows(CompletionException.class, () -> db.updateAsync("none", "SELECT 1").join()).getCause());
        db.createPool("p", config(DatabaseType.SQLITE, sqliteFile));
        assertInstanceOf(SQLException.class, assertThrows(CompletionException.class, () -> db.queryAsync("p", "SELEC 1", r -> 1).join()).getCause());
        assertThrows(RuntimeException.class, () -> db.createPool("p", config(DatabaseType.MYSQL, "127.0.0.1:1:db:user:pw")));
        assertEquals(List.of(1), db.queryAsync("p", "SELECT 1", r -> r.getInt(1)).join());
    }

    /**
     * Checks the command-registration rules, then removes nox in the way how names: unregister,
     * unregisterByOwner, or unregisterAll for any other value.
     */
    public void freeNox(String how) {
        CommandService commands = kit().commands();
        // nox may be gone after an earlier freeNox call, so it is registered again, and the
        // duplicate checks below start from a registered nox.
        if (commands.get("nox").isEmpty()) {
            assertTrue(commands.register(this, nox));
        }
        // Registering the same definition twice is refused, and registering under hearts also
        // returns false.
        assertFalse(commands.register(this, nox));
        assertFalse(commands.register(this, "hearts", nox.executor()));
        // Lookup ignores case and accepts the plugin-prefixed form, and both reach the same
        // object.
        assertSame(commands.get("NOX").orElseThrow(), commands.get("probe:nox").orElseThrow());
        // A command given a taken alias leaves that alias to its owner when it goes.
        assertTrue(commands.register(this, new CommandDefinition("clash", "", "/clash", null, List.of("hearts"), nox.executor(), null)));
        commands.unregister("clash");
        switch (how) {
            // The NOX spelling checks that unregister ignores case too.
            case "unregister" -> commands.unregister("NOX");
            case "unregisterByOwner" -> commands.unregisterByOwner(this);
            default -> commands.unregisterAll();
        }
    }

    /**
     * The register step adds listener a alone and b and c in one call, and autoRegister must
     * report exactly one listener. The unregister step drops only a, and any other step
     * unregisters by owner.
     */
    public void listen(String step) {
        ListenerService service = kit().listeners();
        switch (step) {
            case "register" -> {
                service.register(this, listeners.get(0));
                service.registerAll(this, listeners.get(1), listeners.get(2));
                // The one listener comes from ProbeListener's @AutoRegister, made through its
                // public constructor with the tag auto.
                assertEquals(1, service.autoRegister(this));
            }
            case "unregister" -> service.unregister(listeners.get(0));
            default -> service.unregisterByOwner(this);
        }
    }

    public void menu(String step) {
        // Bob is looked up again on each call, and the Amy step opens the same menu object for a
        // second player.
        Player bob = getServer().getPlayerExact("Bob");
        MenuService menus = kit().menus();
        switch (step) {
            case "open" -> menus.open(bob, pages);
            case "open Amy" -> menus.open(getServer().getPlayerExact("Amy"), pages);
            // openParent is given the paged menu, not root.
            case "parent" -> menus.openParent(bob, pages);
            default -> menus.close(bob);
        }
    }

    public void messages() {
        MessageService messages = kit().messages();
        // Plain serialization drops the markup, giving "hi there", and the root component must
        // carry the red color.
        Component parsed = messages.parse("<red>hi <b>there</b>");
        assertEquals("hi there", PlainTextComponentSerializer.plainText().serialize(parsed));
        assertEquals(NamedTextColor.RED, parsed.color());
        messages.send(getServer().getPlayerExact("Bob"), "<green>hi <b>Bob");
        // The who tag is filled with console as unparsed text, so any tags inside that text would
        // stay literal.
        messages.send(getServer().getConsoleSender(), messages.parse("<green>hi <who>", Placeholder.unparsed("who", "console")));
        messages.broadcast("<gold>to <b>all");
        messages.actionBar(getServer().getPlayerExact("Bob"), "<red>careful");
    }

    public void schedule() {
        SchedulerService scheduler = kit().scheduler();
        // Captured so the sync and async tasks can log whether they ran on the calling thread.
        Thread main = Thread.currentThread();
        scheduler.runSync(() -> getLogger().info("sync on main " + (Thread.currentThread() == main)));
        scheduler.runLater(() -> getLogger().info("later"), 10);
        AtomicInteger runs = new AtomicInteger();
        // A one-element array lets the lambda reach the task handle that is assigned only after
        // runTimer returns. Cancelling on the third run logs timer 1, 2 and 3.
        BukkitTask[] timer = new BukkitTask[1];
        timer[0] = scheduler.runTimer(() -> {
            getLogger().info("timer " + runs.incrementAndGet());
            if (runs.get() == 3) {
                timer[0].cancel();
            }
        }, 0, 2);
        scheduler.runAsync(() -> getLogger().info("async on main " + (Thread.currentThread() == main)));
    }

    public void cooldowns() throws InterruptedException {
        CooldownService cooldowns = kit().cooldowns();
        cooldowns.setCooldown("a", Duration.ofSeconds(5));
        cooldowns.setCooldown("b", Duration.ofSeconds(5));
        cooldowns.setCooldown("c", Duration.ofMillis(100));
        assertTrue(cooldowns.isOnCooldown("a"));
        Duration left = cooldowns.getRemaining("a");
        // Checked right after setting, the remaining time must be above 4 s and at most 5 s; the
        // supplier puts the actual value in the failure message.
        assertTrue(left.compareTo(Duration.ofSeconds(4)) > 0 && left.compareTo(Duration.ofSeconds(5)) <= 0, left::toString);
        // clear removes only a; b stays on cooldown, as the next two checks show.
        cooldowns.clear("a");
        assertFalse(cooldowns.isOnCooldown("a"));
        assertTrue(cooldowns.isOnCooldown("b"));
        // 150 ms outlasts c's 100 ms, so c has expired and its remaining time is zero, not a
        // negative duration.
        Thread.sleep(150);
        assertFalse(cooldowns.isOnCooldown("c"));
        assertEquals(Duration.ZERO, cooldowns.getRemaining("c"));
        cooldowns.clearAll();
        assertFalse(cooldowns.isOnCooldown("b"));
    }
}
