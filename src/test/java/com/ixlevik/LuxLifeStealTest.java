package com.ixlevik;

import static com.ixlevik.StandIn.assertSaw;
import static com.ixlevik.StandIn.uuid;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LuxLifeStealTest {

    @Test
    void enableCreatesFilesClampsStoredLivesAndDisableSaves() throws Exception {
        Path lives;
        try (StandIn server = new StandIn(Map.of("plugins/LuxLifeSteal/lives.yml", "players:\n  " + uuid("Bob") + ": 50\n"))) {
            assertTrue(server.file("plugins/LuxLifeSteal/lives.yml").contains(uuid("Bob") + ": 20"));
            for (String file : List.of("config.yml", "messages.yml", "gui.yml", "bans.yml")) {
                assertTrue(Files.exists(server.folder.resolve("plugins/LuxLifeSteal/" + file)), file);
            }
            assertTrue(Files.exists(server.folder.resolve("plugins/NoxKit/config.yml")));
            assertSaw(server.run("join Alice", "chat Alice /hearts"), "[Alice] LuxLifeSteal » You have 10/20 lives.");
            lives = server.folder.resolve("plugins/LuxLifeSteal/lives.yml");
            Files.delete(lives);
        }
        assertTrue(Files.readString(lives).contains(uuid("Alice") + ": 10"));
    }
}
