/*
 * Checks the NoxKit plugin through a Probe plugin that depends on it. Most tests start a server
 * with the probe jar and call a named public method of the probe by reflection, so the probe's own
 * assertions fail the test. Console lines check commands, listeners, menus, messages and
 * scheduling from outside. The database tests cover the pool made at enable from
 * plugins/NoxKit/config.yml.
 */
package com.ixlevik.noxkit;

import static com.ixlevik.StandIn.assertSaw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixlevik.StandIn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NoxKitTest {
    private static final String AUTO = "plugins/NoxKit/config.yml";

    /** Calls a public method of the probe plugin (or of the server's probe) and rethrows what it threw. */
    private static Object probe(Object probe, String method, Object... args) throws Throwable {
        // Accepts either a StandIn, whose running Probe plugin is looked up, or a plugin object,
        // which can still be called after its server is closed.
        Object target = probe instanceof StandIn server ? server.plugin("Probe") : probe;
        // The first public method with that name is invoked, whatever its parameter types.
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                try {
                    return candidate.invoke(target, args);
                } catch (InvocationTargetException exception) {
                    // Unwrapping lets an assertion error raised inside the probe fail the test as
                    // itself.
                    throw exception.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static void assertAll(List<String> lines, String... expected) {
        for (String line : expected) {
            assertSaw(lines, line);
        }
    }

    private static boolean none(List<String> lines, String text) {
        return lines.stream().noneMatch(line -> line.contains(text));
    }

    @Test
    void enableCreatesTheDefaultSqlitePoolAndDisableClosesEverything() throws Throwable {
        // A relative sqlite-file lands under plugins/NoxKit.
        try (StandIn server = new StandIn(Map.of(AUTO, "database:\n  auto-connect-default: true\n  sqlite-file: data/main.db\n"), true)) {
            assertAll(server.output(), "[NoxKit] Created default database pool 'default' using SQLITE.", "[NoxKit] NoxKit foundation is enabled.");
            assertTrue(Files.exists(server.folder.resolve("plugins/NoxKit/data/main.db")));
            Object probe = server.plugin("Probe");
            // The probe is held across close, so defaultPool can check the pool before and after
            // shutdown.
            probe(probe, "defaultPool", true);
            server.close();
            probe(probe, "defaultPool", false);
            assertSaw(server.run("/nox"), "[console] Unknown command: /nox");
        }
    }

    @Test
    void defaultPoolTakesAnAbsoluteFileAsGivenSurvivesAFailureAndIsOffByDefault() throws Throwable {
        Path outside = Files.createTempDirectory("noxkit").resolve("absolute.db");
        // An absolute sqlite-file is used as given, outside the server folder.
        try (StandIn server = new StandIn(Map.of(AUTO, "database:\n  auto-connect-default: true\n  sqlite-file: " + outside + "\n"), false)) {
            assertTrue(Files.exists(outside));
        }
        // MySQL on port 1 with a one second timeout fails fast, and postgres is a second failing
        // type; either way the failure is logged and enabling still finishes.
        String mysql = "database:\n  auto-connect-default: true\n  type: mysql\n  host: 127.0.0.1\n  port: 1\n  pool:\n    connection-timeout-ms: 1000\n";
        for (String failing : List.of(mysql, "database:\n  auto-connect-default: true\n  type: postgres\n")) {
            try (StandIn server = new StandIn(Map.of(AUTO, failing), false)) {
                assertAll(server.output(), "[NoxKit] Could not create default database pool", "[NoxKit] NoxKit foundation is enabled.");
            }
        }
        try (StandIn server = new StandIn(Map.of(), false)) {
            // With no config present, the written file matches the bundled default exactly, and
            // that default creates no pool.
            assertEquals(Files.readString(Path.of("../src/main/noxkit-resources/config.yml")), server.file(AUTO));
            assertTrue(none(server.output(), "database pool"));
        }
    }

    @Test
    void databaseOnSqlite() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            probe(server, "database", "SQLITE", server.folder.resolve("n2.db").toString());
        }
    }

    @Test
    void databaseOnMysql() throws Throwable {
        String spec = System.getenv("NOXKIT_TEST_MYSQL");
        // Skipped unless the environment variable names a database to use.
        assumeTrue(spec != null, "NOXKIT_TEST_MYSQL=host:port:database:user:password not set");
        try (StandIn server = new StandIn(Map.of(), true)) {
            probe(server, "database", "MYSQL", spec);
        }
    }

    @Test
    void poolErrorsFailTheCallAndKeepTheOldPool() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            probe(server, "poolErrors", server.folder.resolve("errors.db").toString());
        }
    }

    @Test
    void commandRunsByNameAliasAndPrefixWithPermissionAndCompleterUntilUnregistered() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            assertSaw(server.run("join Bob", "chat Bob /nox a"), "[Bob] You do not have permission to use this command.");
            // Once Bob is op the command answers to its name, the NX alias typed in any case, the
            // probe: prefix and the console, echoing the label used; tab completion offers alpha.
            assertAll(server.run("op Bob", "chat Bob /nox a", "chat Bob /NX b", "chat Bob /probe:nox c", "/nox d", "tab Bob /nox a"),
                    "[Bob] nox nox a", "[Bob] nox NX b", "[Bob] nox probe:nox c", "[console] nox nox d", "[Bob] completions: alpha");
            // Each way of freeing the command removes every label, and another plugin's command
            // still works afterwards.
            for (String how : List.of("unregister", "unregisterByOwner", "unregisterAll")) {
                probe(server, "freeNox", how);
                assertAll(server.run("/nox", "/nx", "/probe:nox"), "Unknown command: /nox", "Unknown command: /nx", "Unknown command: /probe:nox");
            }
            assertSaw(server.run("chat Bob /hearts"), "[Bob] LuxLifeSteal");
        }
    }

    @Test
    void listenersHearJoinsUntilUnregistered() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            probe(server, "listen", "register");
            // Four listeners hear the join; after unregister, a no longer does while b and auto
            // still do, and unregisterByOwner silences them all.
            assertAll(server.run("join Bob"), "[Probe] a saw Bob", "[Probe] b saw Bob", "[Probe] c saw Bob", "[Probe] auto saw Bob");
            probe(server, "listen", "unregister");
            List<String> lines = server.run("quit Bob", "join Bob");
            assertAll(lines, "[Probe] b saw Bob", "[Probe] auto saw Bob");
            assertTrue(none(lines, "a saw"));
            probe(server, "listen", "unregisterByOwner");
            assertTrue(none(server.run("quit Bob", "join Bob"), " saw "));
        }
    }

    @Test
    void pagedMenuPagesAndGoesBackToItsParent() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            server.run("join Bob");
            probe(server, "menu", "open");
            List<String> lines = server.run("inv Bob");
            // A 27-slot page holds 18 entries in slots 0 to 17 and keeps the bottom row for
            // navigation: page 1 has nothing at 20, and page 2, holding items 19 and 20, has
            // nothing at 24.
            assertAll(lines, "  0 PAPER Item 1 | entry", "  17 PAPER Item 18", "  22 BOOK Page 1 | Current page", "  24 ARROW Next Page | Go to page 2",
                    "  26 OAK_DOOR Back | Return to the previous menu");
            assertTrue(none(lines, "  18 ") && none(lines, "  20 "));
            lines = server.run("click Bob 24", "inv Bob");
            assertAll(lines, "[Bob] opens \"Pages\" (27 slots)", "  0 PAPER Item 19", "  1 PAPER Item 20", "  20 ARROW Previous Page | Go to page 1", "  22 BOOK Page 2");
            assertTrue(none(lines, "  2 ") && none(lines, "  24 "));
            // Amy's page 1 of the same menu leaves Bob's page 2 buttons in place.
            server.run("join Amy");
            probe(server, "menu", "open Amy");
            // Bob's Previous button still works after Amy's view, and Back leads to the Root
            // parent.
            assertAll(server.run("click Bob 20", "inv Bob"), "  22 BOOK Page 1");
            assertSaw(server.run("click Bob 26"), "[Bob] opens \"Root\" (27 slots)");
            probe(server, "menu", "open");
            // Calling parent directly reopens Root, which is the very last printed line.
            probe(server, "menu", "parent");
            lines = server.output();
            assertEquals("[Bob] opens \"Root\" (27 slots)", lines.get(lines.size() - 1));
            probe(server, "menu", "close");
            assertSaw(server.run("inv Bob"), "[Bob] no open inventory");
        }
    }

    @Test
    void messagesParseSendBroadcastAndActionBar() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            server.run("join Bob", "join Amy");
            probe(server, "messages");
            // Covers a message to one player, one to the console, a broadcast reaching the console
            // and both players, and an action bar.
            assertAll(server.output(), "[Bob] hi Bob", "[console] hi console", "[console] to all", "[Bob] to all", "[Amy] to all", "[Bob] action bar: careful");
        }
    }

    @Test
    void schedulerRunsTasksAndCooldownsExpire() throws Throwable {
        try (StandIn server = new StandIn(Map.of(), true)) {
            probe(server, "schedule");
            // After 0.25 seconds the sync task has run on the main thread and the timer has run
            // three times, while the delayed task has not; a further second brings it, and the
            // timer never reaches four.
            List<String> lines = server.run("wait 0.25");
            assertAll(lines, "[Probe] sync on main true", "[Probe] timer 3");
            assertTrue(none(lines, "later"));
            lines = server.run("wait 1");
            assertSaw(lines, "[Probe] later");
            assertTrue(none(lines, "timer 4"));
            assertSaw(server.output(), "[Probe] async on main false");
            probe(server, "cooldowns");
        }
    }
}
