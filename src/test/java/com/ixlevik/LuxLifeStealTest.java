/*
 * Drives the LuxLifeSteal plugin end to end through StandIn. Each test writes its own plugin
 * files, starts a server, feeds it console lines such as join, hit, chat, click, wait and inv,
 * then checks the printed lines and the YAML files on disk. Expected text is matched by substring
 * through assertSaw and assertNotSaw, so a printed line only has to contain the wanted fragment.
 * Saved state is read back through cfg, which loads the file again on every call and so sees only
 * what the plugin has written. Player keys in the files are the offline UUIDs from StandIn.uuid,
 * and the helpers at the bottom build the YAML fragments the tests start from.
 */
package com.ixlevik;

import static com.ixlevik.StandIn.assertSaw;
import static com.ixlevik.StandIn.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LuxLifeStealTest {
    /**
     * Folder of the plugin's own files under the server folder; every helper puts it in front of a
     * file name.
     */
    private static final String DIR = "plugins/LuxLifeSteal/";
    /**
     * Opening of the kick line a refused or banned player sees; the player name follows it
     * directly.
     */
    private static final String BANNED = "kicked: You have been banned from this server |  | Player: ";
    /**
     * Middle of the kick line when the ban came from losing the last life; the banning source
     * follows it.
     */
    private static final String ZERO = " | Reason: Ran out of hearts. | Banned by: ";

    @Test
    void enableCreatesFilesClampsStoredLivesAndDisableSaves() throws Exception {
        // Declared outside the try so the file can still be read after the server has stopped.
        Path lives;
        // Bob starts with 50 stored lives, yet the file holds 20 once the server is up, the same
        // 20 that /hearts reports as the maximum, so stored counts are clamped while enabling.
        try (StandIn server = new StandIn(Map.of("plugins/LuxLifeSteal/lives.yml", "players:\n  " + uuid("Bob") + ": 50\n"))) {
            assertTrue(server.file("plugins/LuxLifeSteal/lives.yml").contains(uuid("Bob") + ": 20"));
            for (String file : List.of("config.yml", "messages.yml", "gui.yml", "bans.yml")) {
                assertTrue(Files.exists(server.folder.resolve("plugins/LuxLifeSteal/" + file)), file);
            }
            // NoxKit starts alongside and writes its own config.
            assertTrue(Files.exists(server.folder.resolve("plugins/NoxKit/config.yml")));
            assertSaw(server.run("join Alice", "chat Alice /hearts"), "[Alice] LuxLifeSteal » You have 10/20 lives.");
            lives = server.folder.resolve("plugins/LuxLifeSteal/lives.yml");
            // With the file deleted before close, the read after the try can only pass if shutdown
            // writes it again, holding Alice's 10 lives from her join.
            Files.delete(lives);
        }
        assertTrue(Files.readString(lives).contains(uuid("Alice") + ": 10"));
    }

    @Test
    void newPlayerGetsStartingLivesAndBannedPlayerIsRefused() {
        String bans = "bans:\n" + ban("Bob", "Griefing", "Admin", "2024-01-02T03:04:05Z");
        // starting: 7 replaces the default 10, and Bob is on the ban list before the server
        // starts.
        try (StandIn server = start("config.yml", "lives:\n  starting: 7\n", "bans.yml", bans)) {
            // Seven lives give 14 maximum health, two health points for each life, the same ratio
            // the other tests expect.
            assertSaw(server.run("join Alice", "info Alice"), "[Alice] health 14 / 14");
            assertEquals(7, cfg(server, "lives.yml", "players." + uuid("Alice")));
            // The stored ban refuses the join, printing its reason, source and banned-at time,
            // formatted by date in the local zone.
            assertSaw(server.run("join Bob"), "[Bob] " + BANNED + "Bob | Reason: Griefing | Banned by: Admin | Date: " + date("2024-01-02T03:04:05Z"));
            // Because the join was refused, Bob never comes online.
            assertSaw(server.run("/hearts Bob"), "[console] LuxLifeSteal » Player Bob is not online.");
        }
    }

    @Test
    void deathMovesLivesAndBansAtZero() {
        // Bob starts with 2 lives and Alice with the default 10; a 100 point hit kills Bob
        // outright.
        try (StandIn server = start("lives.yml", lives("Bob", 2))) {
            List<String> lines = server.run("join Alice", "join Bob", "hit Alice Bob 100", "info Alice", "info Bob");
            assertSaw(lines, "[Bob] LuxLifeSteal » You died and lost a life. Lives left: 1");
            assertSaw(lines, "[Alice] LuxLifeSteal » You killed Bob and stole a life. Lives: 11");
            // Alice's 11 lives raise her maximum to 22 while her health stays at 20; Bob respawns
            // with 1 life, so 2 of 2.
            assertSaw(lines, "[Alice] health 20 / 22");
            assertSaw(lines, "[Bob] health 2 / 2");
            // The second kill takes Bob from 1 to 0, which bans him at once with Alice as the
            // source; the date is left open because it is the current time.
            assertSaw(server.run("hit Alice Bob 100"), "[Bob] " + BANNED + "Bob" + ZERO + "Alice | Date: ");
            assertEquals(0, cfg(server, "lives.yml", "players." + uuid("Bob")));
            assertEquals("Alice", cfg(server, "bans.yml", "bans." + uuid("Bob") + ".source"));
            // The ban is kept, so rejoining gets the same kick.
            assertSaw(server.run("join Bob"), "[Bob] " + BANNED + "Bob" + ZERO + "Alice");
        }
    }

    @Test
    void hitTagsBothWithCountdownUntilTagEnds() throws Exception {
        // A two second tag keeps the waits short.
        try (StandIn server = start("config.yml", "combat:\n  tag-seconds: 2\n")) {
            // After 1.2 seconds both players are still tagged, so the end message must not have
            // been printed yet.
            List<String> lines = server.run("join Alice", "join Bob", "hit Alice Bob 1", "wait 1.2");
            for (String name : List.of("[Alice] ", "[Bob] ")) {
                // Attacker and victim both get the chat warning and an action bar countdown.
                assertSaw(lines, name + "LuxLifeSteal » You are in combat for 2 seconds. Do not log out!");
                assertSaw(lines, name + "action bar: Combat: ");
            }
            assertNotSaw(lines, "no longer in combat");
            // Another 2 seconds takes the total past the tag length.
            lines = server.run("wait 2");
            assertSaw(lines, "[Alice] LuxLifeSteal » You are no longer in combat.");
            assertSaw(lines, "[Bob] LuxLifeSteal » You are no longer in combat.");
            // After the reload with combat disabled, neither a hit nor Bob quitting prints
            // anything containing ombat, which catches both Combat and combat.
            Files.writeString(server.folder.resolve(DIR + "config.yml"), "combat:\n  enabled: false\n");
            assertNotSaw(server.run("/lifesteal reload", "hit Alice Bob 1", "wait 1.2", "quit Bob"), "ombat");
            // Quitting right after the hit costs Bob nothing while combat is off.
            assertEquals(10, cfg(server, "lives.yml", "players." + uuid("Bob")));
        }
    }

    @Test
    void combatLogoutCostsPenaltyLivesAndBansAtZero() {
        // A penalty of 2 lives per combat logout; Bob starts with exactly 2.
        try (StandIn server = start("config.yml", "combat:\n  logout-penalty-lives: 2\n", "lives.yml", lives("Bob", 2))) {
            // Alice quits while tagged, rejoins and quits again; only the first quit costs lives,
            // 10 - 2 = 8.
            server.run("join Alice", "join Bob", "hit Alice Bob 1", "quit Alice", "join Alice", "quit Alice");
            assertEquals(8, cfg(server, "lives.yml", "players." + uuid("Alice")));
            // Bob, still tagged, drops from 2 to 0 by quitting.
            server.run("quit Bob");
            assertEquals(0, cfg(server, "lives.yml", "players." + uuid("Bob")));
            // Only the player who reached zero is banned.
            assertNull(cfg(server, "bans.yml", "bans." + uuid("Alice")));
            // A ban from the logout penalty names the plugin itself as the source.
            assertSaw(server.run("join Bob"), "[Bob] " + BANNED + "Bob" + ZERO + "LuxLifeSteal");
        }
    }

    @Test
    void gracePeriodBlocksDamageAndDeathLossAndShowsBossBar() {
        // Kept in a variable so its output can still be read after try-with-resources has closed
        // it.
        StandIn server = start("config.yml", grace(true));
        try (server) {
            List<String> lines = server.run("join Alice", "join Bob", "wait 1.1", "hit Alice Bob 5", "info Bob", "die Bob");
            for (String name : List.of("Alice", "Bob")) {
                // grace sets the end one hour ahead out of a 7200 second total, so the bar's
                // progress is 3600 / 7200 = 0.50; the time left is matched by pattern because it
                // counts down.
                assertTrue(lines.stream().anyMatch(line -> line.matches("\\[" + name + "] boss bar: Grace period - \\d\\dh \\d\\dm \\d\\ds left \\(0\\.50\\)")), lines::toString);
            }
            // The hit is refused and reported to the attacker.
            assertSaw(lines, "[Alice] LuxLifeSteal » PvP is disabled during the grace period.");
            // Bob keeps full health, and dying during grace neither prints a death message nor
            // costs a life.
            assertSaw(lines, "[Bob] health 20 / 20");
            assertNotSaw(lines, "died");
            assertEquals(10, cfg(server, "lives.yml", "players." + uuid("Bob")));
        }
        // Shutting the server down hides the bar for each player still online.
        assertSaw(server.output(), "[Alice] boss bar hidden");
        assertSaw(server.output(), "[Bob] boss bar hidden");
        // With the bossbar option off, no boss bar line appears at all.
        try (StandIn hidden = start("config.yml", grace(false))) {
            assertNotSaw(hidden.run("join Alice", "wait 1.1"), "boss bar");
        }
    }

    @Test
    void heartsShowsOwnAndOtherLives() {
        try (StandIn server = start("lives.yml", lives("Bob", 4))) {
            // Console /hearts without a name prints the console usage, an unknown name prints the
            // offline message, and tab completion of B offers only Bob.
            List<String> lines = server.run("join Alice", "join Bob", "chat Alice /hearts", "/hearts Bob", "/hearts Zed", "/hearts", "tab Alice /hearts B");
            assertSaw(lines, "[Alice] LuxLifeSteal » You have 10/20 lives.");
            assertSaw(lines, "[console] LuxLifeSteal » Bob has 4/20 lives.");
            assertSaw(lines, "[console] LuxLifeSteal » Player Zed is not online.");
            assertSaw(lines, "[console] LuxLifeSteal » Usage from the console: /hearts <player>");
            assertSaw(lines, "[Alice] completions: Bob");
        }
    }

    @Test
    void lifestealOpensAdminMenuForOpsAndReloads() throws Exception {
        try (StandIn server = start()) {
            // Alice is made op before her command and Bob is not; from the console both the bare
            // command and an unknown argument print the same usage line, hence the count of 2.
            List<String> lines = server.run("join Alice", "op Alice", "join Bob", "chat Alice /lifesteal", "chat Bob /lifesteal", "/lifesteal", "/lifesteal foo");
            assertSaw(lines, "[Alice] opens \"LuxLifeSteal Admin\" (27 slots)");
            assertSaw(lines, "[Bob] You do not have permission");
            assertNotSaw(lines, "[Bob] opens");
            assertEquals(2, lines.stream().filter("[console] LuxLifeSteal » Usage: /lifesteal [reload]"::equals).count());
            // Reloading with a maximum of 5 clamps Bob's stored 10 down to 5 in lives.yml.
            Files.writeString(server.folder.resolve(DIR + "config.yml"), "lives:\n  max: 5\n");
            assertSaw(server.run("/lifesteal reload"), "[console] LuxLifeSteal » Configuration files reloaded.");
            assertEquals(5, cfg(server, "lives.yml", "players." + uuid("Bob")));
        }
    }

    @Test
    void adminMenuButtonsOpenMenusReloadAndClose() {
        try (StandIn server = start()) {
            // Each expected item gives slot, material and display name, followed by the start of
            // its lore.
            List<String> lines = admin(server, "inv Alice");
            for (String item : List.of("4 COMPARATOR Plugin Settings", "11 PLAYER_HEAD Manage Players", "13 PAPER Banned Players", "15 EMERALD Reload", "22 BARRIER Close")) {
                assertSaw(lines, "  " + item + " | ");
            }
            // Each submenu check reopens the admin menu first, because the previous click left
            // another menu open.
            assertSaw(server.run("click Alice 4"), "[Alice] opens \"Plugin Settings\" (27 slots)");
            assertSaw(server.run("chat Alice /lifesteal", "click Alice 11"), "[Alice] opens \"Online Players\" (54 slots)");
            assertSaw(server.run("chat Alice /lifesteal", "click Alice 13"), "[Alice] opens \"Banned Players\" (54 slots)");
            String admin = "[Alice] opens \"LuxLifeSteal Admin\" (27 slots)";
            // The exact list shows that the reload button prints only its message and opens
            // nothing; the following inv shows the admin menu still open.
            assertEquals(List.of(admin, "[Alice] LuxLifeSteal » Configuration files reloaded."), server.run("chat Alice /lifesteal", "click Alice 15"));
            assertSaw(server.run("inv Alice"), "  15 EMERALD Reload | ");
            // The close button leaves no inventory open.
            assertSaw(server.run("click Alice 22", "inv Alice"), "[Alice] no open inventory");
        }
    }

    @Test
    void playerActionsChangeLivesBanAndRevive() {
        try (StandIn server = start("lives.yml", lives("Bob", 1))) {
            // Bob, with a single life, is in slot 1 of the online list; slot 12 of his action menu
            // removes that life and bans him with Alice as the source.
            List<String> lines = admin(server, "join Bob", "hit Bob Alice 1", "click Alice 11", "inv Alice", "wait 0.3", "click Alice 1", "click Alice 12");
            assertSaw(lines, "  1 PLAYER_HEAD Bob | Lives: 1 |  | Click to manage.");
            assertSaw(lines, "[Alice] opens \"Player Actions\" (27 slots)");
            assertSaw(lines, "[Alice] LuxLifeSteal » Bob now has 0 lives.");
            assertSaw(lines, "[Bob] " + BANNED + "Bob" + ZERO + "Alice");
            assertEquals("Alice", cfg(server, "bans.yml", "bans." + uuid("Bob") + ".source"));
            // Revive clears the ban and sets Bob back to the starting 10 lives.
            assertSaw(server.run("click Alice 16"), "[Alice] LuxLifeSteal » Bob has been revived.");
            assertNull(cfg(server, "bans.yml", "bans." + uuid("Bob")));
            assertEquals(10, cfg(server, "lives.yml", "players." + uuid("Bob")));
            // Add a Life at slot 10 takes Bob to 11 lives and 22 health; Set to Max at slot 14
            // takes him to 20 lives and 40 health.
            lines = server.run("join Bob", "click Alice 10", "info Bob", "click Alice 14", "info Bob");
            assertSaw(lines, "[Alice] LuxLifeSteal » Bob now has 11 lives.");
            assertSaw(lines, "[Bob] health 22 / 22");
            assertSaw(lines, "[Alice] LuxLifeSteal » Bob now has 20 lives.");
            assertSaw(lines, "[Bob] health 40 / 40");
            // Slot 18 leads back to the player list, and slot 48 of that list leads back to the
            // admin menu.
            assertSaw(server.run("click Alice 18"), "[Alice] opens \"Online Players\"");
            assertSaw(server.run("wait 0.3", "click Alice 48"), "[Alice] opens \"LuxLifeSteal Admin\"");
        }
    }

    @Test
    void bannedPlayersMenuListsBansAndUnbansOnClick() {
        String bans = "bans:\n" + ban("Bob", "Griefing", "Admin", "2024-01-02T03:04:05Z") + ban("Carol", "Cheating", "Console", "2024-02-03T04:05:06Z");
        // Carol is banned and holds 0 stored lives; Bob is banned with nothing in lives.yml.
        try (StandIn server = start("bans.yml", bans, "lives.yml", lives("Carol", 0))) {
            // Carol's ban, the later one, is listed in slot 0 ahead of Bob's, each head showing
            // reason, source and local time.
            List<String> lines = admin(server, "click Alice 13", "inv Alice");
            assertSaw(lines, "  0 PLAYER_HEAD Carol | Reason: Cheating | Banned by: Console | Date: " + date("2024-02-03T04:05:06Z") + " |  | Click to unban and restore lives.");
            assertSaw(lines, "  1 PLAYER_HEAD Bob | Reason: Griefing | Banned by: Admin | Date: " + date("2024-01-02T03:04:05Z"));
            // Clicking Carol's head unbans her, and the rebuilt list moves Bob up to slot 0.
            lines = server.run("wait 0.3", "click Alice 0", "inv Alice");
            assertSaw(lines, "[Alice] LuxLifeSteal » Carol has been revived.");
            assertSaw(lines, "  0 PLAYER_HEAD Bob | ");
            assertNull(cfg(server, "bans.yml", "bans." + uuid("Carol")));
            assertEquals("Admin", cfg(server, "bans.yml", "bans." + uuid("Bob") + ".source"));
            // Her 0 stored lives are restored to the starting 10, which gives 20 health when she
            // joins.
            assertEquals(10, cfg(server, "lives.yml", "players." + uuid("Carol")));
            assertSaw(server.run("wait 0.3", "click Alice 48"), "[Alice] opens \"LuxLifeSteal Admin\"");
            assertSaw(server.run("join Carol", "info Carol"), "[Carol] health 20 / 20");
        }
    }

    @Test
    void settingsButtonsChangeConfigWithinBounds() throws Exception {
        try (StandIn server = start("config.yml", "lives:\n  max: 118\n")) {
            // Read against the expected values below, shift_left adds five, left adds one and
            // right takes one away, so starting lives go 10 + 1 = 11 and lose-per-death ends one
            // under steal-per-kill; single clicks on 14, 15 and 19 turn their switches off.
            admin(server, "join Bob", "click Alice 4", "click Alice 10 shift_left", "click Alice 10 right", "click Alice 11",
                    "click Alice 12 shift_left", "click Alice 13 shift_left", "click Alice 13 right", "click Alice 14", "click Alice 15",
                    "click Alice 16 right", "click Alice 16 shift_right", "click Alice 16 left", "click Alice 19", "click Alice 20 shift_left");
            // 118 + 5 stops at 120, then -1; tag seconds 30 - 5 - 25 stops at 5, then +5
            Map<String, Object> expected = Map.of("lives.max", 119, "lives.starting", 11, "lives.steal-per-kill", 6, "lives.lose-per-death", 5,
                    "bans.ban-on-zero-lives", false, "combat.enabled", false, "combat.tag-seconds", 10, "combat.punish-logout", false,
                    "combat.logout-penalty-lives", 6);
            // Each value is read back from the saved config.yml, not from the menu.
            expected.forEach((path, value) -> assertEquals(value, cfg(server, "config.yml", path), path));
            Files.writeString(server.folder.resolve(DIR + "config.yml"), "lives:\n  max: 4\n  starting: 3\n");
            // After reloading with max 4 and starting 3, shift_right would take max to 4 - 5,
            // which stops at 1; starting lives and Bob's count are pulled down to 1 with it, hence
            // 2 of 2 health.
            List<String> lines = server.run("/lifesteal reload", "click Alice 10 shift_right", "info Bob", "inv Alice");
            assertSaw(lines, "  10 GOLDEN_APPLE Max Lives: 1 | ");
            assertSaw(lines, "[Bob] health 2 / 2");
            assertEquals(1, cfg(server, "config.yml", "lives.max"));
            assertEquals(1, cfg(server, "config.yml", "lives.starting"));
        }
    }

    @Test
    void prefixButtonTakesTheNextChatLine() {
        try (StandIn server = start()) {
            // Slot 24 closes the menu and takes Alice's next chat line as the prefix instead of
            // chatting it; the &c code is stored as typed but does not show in the printed lines.
            List<String> lines = admin(server, "click Alice 4", "click Alice 24", "inv Alice", "chat Alice &c[LS]>", "chat Alice /hearts");
            assertSaw(lines, "[Alice] LuxLifeSteal » Type the new prefix in chat, or cancel to keep the current one.");
            assertSaw(lines, "[Alice] no open inventory");
            assertSaw(lines, "[Alice] [LS]>Prefix updated to: [LS]>");
            // The new prefix is used at once, without a reload.
            assertSaw(lines, "[Alice] [LS]>You have 10/20 lives.");
            assertEquals("&c[LS]>", cfg(server, "config.yml", "messages.prefix"));
            // Typing cancel keeps the prefix, and the chat line after it is ordinary chat again.
            lines = server.run("chat Alice /lifesteal", "click Alice 4", "click Alice 24", "chat Alice cancel", "chat Alice hi");
            assertSaw(lines, "[Alice] [LS]>Prefix change cancelled.");
            assertSaw(lines, "[Alice] <Alice> hi");
            assertEquals("&c[LS]>", cfg(server, "config.yml", "messages.prefix"));
        }
    }

    @Test
    void gracePeriodMenuEnablesDisablesAndMovesTheEnd() {
        try (StandIn server = start()) {
            // Slot 25 of the settings opens the grace menu, where slot 48 turns grace on with one
            // hour left.
            List<String> lines = admin(server, "click Alice 4", "click Alice 25", "inv Alice", "click Alice 48", "inv Alice");
            assertSaw(lines, "  4 CLOCK Grace Period | State: INACTIVE | Time left: 00h 00m 00s");
            assertSaw(lines, "[Alice] LuxLifeSteal » Grace period enabled. Time left: 01h 00m 00s");
            assertSaw(lines, "  4 CLOCK Grace Period | State: ACTIVE | Time left: 01h 00m 00s");
            // The top row at 10 to 16 adds an hour, ten minutes, a minute and thirty seconds, and
            // the row below at 19 to 25 takes the same amounts away.
            int[] slots = {10, 12, 14, 16, 19, 21, 23, 25};
            long[] steps = {3600, 600, 60, 30, -3600, -600, -60, -30};
            long left = 3600;
            for (int i = 0; i < slots.length; i++) {
                // Each click must move the stored end by exactly its step in milliseconds,
                // measured from the end read just before it.
                long end = ((Number) cfg(server, "config.yml", "grace-period.end-epoch-millis")).longValue();
                lines = server.run("click Alice " + slots[i], "inv Alice");
                assertEquals(end + steps[i] * 1000, ((Number) cfg(server, "config.yml", "grace-period.end-epoch-millis")).longValue());
                left += steps[i];
                String info = lines.stream().filter(line -> line.startsWith("  4 CLOCK Grace Period | State: ACTIVE | Time left: ")).findFirst().orElseThrow();
                // Stripping non-digits from a line such as Time left: 02h 00m 00s on the slot 4
                // item leaves 4 02 00 00, so indexes 1 to 3 are hours, minutes and seconds.
                String[] time = info.replaceAll("\\D+", " ").trim().split(" ");
                long shown = Long.parseLong(time[1]) * 3600 + Long.parseLong(time[2]) * 60 + Long.parseLong(time[3]);
                // The first step expects 7200 seconds, and up to five seconds less is allowed for
                // time passing during the click; the eight steps cancel out and end back at 3600.
                assertTrue(shown <= left && shown > left - 5, info + " for " + left);
            }
            // Slot 50 turns grace off and stores active as false.
            lines = server.run("click Alice 50", "inv Alice");
            assertSaw(lines, "[Alice] LuxLifeSteal » Grace period disabled.");
            assertSaw(lines, "  4 CLOCK Grace Period | State: INACTIVE | Time left: ");
            assertEquals(false, cfg(server, "config.yml", "grace-period.active"));
        }
    }

    @Test
    void killerIsTheDirectKillerElseTheTaggingOpponent() {
        try (StandIn server = start()) {
            // Carol's blow kills Bob, so she gets the life.
            assertSaw(server.run("join Alice", "join Bob", "join Carol", "hit Carol Bob 100"), "[Carol] LuxLifeSteal » You killed Bob and stole a life. Lives: 11");
            // Bob then dies with no killer after Alice's hit, and Alice, who tagged him, gets the
            // life.
            assertSaw(server.run("hit Alice Bob 1", "die Bob"), "[Alice] LuxLifeSteal » You killed Bob and stole a life. Lives: 11");
            // Each death costs Bob one life, 10 - 3 = 7; with no hit since the last death, no one
            // is credited.
            List<String> lines = server.run("die Bob");
            assertSaw(lines, "[Bob] LuxLifeSteal » You died and lost a life. Lives left: 7");
            assertNotSaw(lines, "You killed");
            assertEquals(11, cfg(server, "lives.yml", "players." + uuid("Alice")));
            assertEquals(11, cfg(server, "lives.yml", "players." + uuid("Carol")));
        }
    }

    @Test
    void messagesComeFromTheFilesWithPrefixAndPlaceholders() throws Exception {
        String other = "hearts:\n  other: '&e%target% &fhas &c%lives% &flives.'\n";
        // messages.yml holds only hearts.other, so hearts.self is missing and its key is printed
        // after the prefix.
        try (StandIn server = start("config.yml", "messages:\n  prefix: '&7[LS] '\n", "messages.yml", other)) {
            List<String> lines = server.run("join Alice", "/hearts Alice", "chat Alice /hearts");
            assertSaw(lines, "[console] [LS] Alice has 10 lives.");
            assertSaw(lines, "[Alice] [LS] hearts.self");
            // Both files are rewritten while running; the old prefix and missing key stay until
            // /lifesteal reload, after which the new file lacks general.reloaded, so that key
            // prints, and %lives% becomes 10.
            Files.writeString(server.folder.resolve(DIR + "messages.yml"), other + "  self: 'Mine: %lives%'\n");
            Files.writeString(server.folder.resolve(DIR + "config.yml"), "messages:\n  prefix: '<LS> '\n");
            assertSaw(server.run("chat Alice /hearts"), "[Alice] [LS] hearts.self");
            lines = server.run("/lifesteal reload", "chat Alice /hearts");
            assertSaw(lines, "[console] <LS> general.reloaded");
            assertSaw(lines, "[Alice] <LS> Mine: 10");
        }
    }

    @Test
    void menusPlaceButtonsAndRouteClicksOnce() {
        try (StandIn server = start()) {
            // The Player Actions menu for Bob holds add, remove, set to max, revive and back.
            List<String> lines = admin(server, "join Bob", "click Alice 11", "wait 0.3", "click Alice 1", "inv Alice");
            for (String item : List.of("10 GOLDEN_APPLE Add a Life", "12 REDSTONE Remove a Life", "14 TOTEM_OF_UNDYING Set to Max", "16 EMERALD Revive", "18 OAK_DOOR Back")) {
                assertSaw(lines, "  " + item + " | ");
            }
            assertSaw(server.run("click Alice 18"), "[Alice] opens \"Online Players\"");
            // Settings has Back at slot 26; the 54-slot grace menu has Enable at 48 and Back at
            // 49.
            lines = server.run("chat Alice /lifesteal", "click Alice 4", "inv Alice", "click Alice 25", "inv Alice");
            assertSaw(lines, "  26 OAK_DOOR Back | Return to the previous menu");
            assertSaw(lines, "  48 LIME_CONCRETE Enable | ");
            assertSaw(lines, "  49 OAK_DOOR Back | Return to the previous menu");
            assertSaw(server.run("click Alice 49"), "[Alice] opens \"Plugin Settings\"");
            assertSaw(server.run("click Alice 26"), "[Alice] opens \"LuxLifeSteal Admin\"");
            // Slot 0 of the admin menu holds no button, so clicking it prints nothing.
            assertEquals(List.of(), server.run("click Alice 0"));
            // The default max of 20 grows only on the first of the two clicks; after 0.1 seconds
            // the same click counts again, 21 + 1 = 22.
            server.run("click Alice 4", "click Alice 10", "click Alice 10");
            assertEquals(21, cfg(server, "config.yml", "lives.max"), "an identical click within 75 ms is dropped");
            server.run("wait 0.1", "click Alice 10");
            assertEquals(22, cfg(server, "config.yml", "lives.max"));
        }
    }

    /** A server with the given LuxLifeSteal files: name, text, name, text... */
    private static StandIn start(String... files) {
        // An odd number of arguments throws at files[i + 1].
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < files.length; i += 2) {
            map.put(DIR + files[i], files[i + 1]);
        }
        return new StandIn(map);
    }

    /** Alice joins as an op and opens the admin menu, then the lines run. */
    private static List<String> admin(StandIn server, String... lines) {
        // Each call opens a fresh admin menu for Alice, so the given lines start from its layout.
        server.run("join Alice", "op Alice", "chat Alice /lifesteal");
        return server.run(lines);
    }

    /**
     * Loads the file again on each call, so it sees what the plugin last wrote and null where the
     * path is absent.
     */
    private static Object cfg(StandIn server, String file, String path) {
        return YamlConfiguration.loadConfiguration(server.folder.resolve(DIR + file).toFile()).get(path);
    }

    /**
     * One player's count under players, keyed by the offline UUID.
     */
    private static String lives(String name, int count) {
        return "players:\n  " + uuid(name) + ": " + count + "\n";
    }

    /**
     * One entry meant to sit under a bans: line; banned-at is quoted so YAML keeps it a string.
     */
    private static String ban(String name, String reason, String source, String at) {
        return "  " + uuid(name) + ":\n    name: " + name + "\n    reason: " + reason + "\n    source: " + source + "\n    banned-at: '" + at + "'\n";
    }

    /**
     * Grace ends an hour from now out of a 7200 second total, which puts the boss bar at half.
     */
    private static String grace(boolean bossBar) {
        return "grace-period:\n  enabled: true\n  active: true\n  end-epoch-millis: " + (System.currentTimeMillis() + 3_600_000)
                + "\n  total-seconds: 7200\n  bossbar:\n    enabled: " + bossBar + "\n";
    }

    /**
     * Formats an instant the way the expected lines show ban times: to the minute, in the JVM's
     * default zone.
     */
    private static String date(String instant) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(instant));
    }

    /**
     * The opposite of assertSaw: fails if any line contains the text.
     */
    private static void assertNotSaw(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), () -> "a line with \"" + text + "\" in " + lines);
    }
}
