package dev.draberia.authorityadmin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsAndOpensTheMainAndServerMenus() throws Exception {
        try (ServerHarness server = ServerHarness.start("--port", "25566")) {
            server.expect("Database  » SQLITE");
            server.expect("Sync      » Single server");
            server.expect("Economy   » Vault hooked");
            server.expect("PAPI      » Hooked");
            server.expect("Punish    » None");
            Path data = server.folder().resolve("plugins/AuthorityAdmin");
            for (String file : new String[]{"config.yml", "messages.yml", "menus.yml", "database.db"}) {
                assertTrue(Files.isRegularFile(data.resolve(file)), file);
            }

            server.send("join Alice op");
            server.send("Alice: /admin");
            server.send("wait 20");
            server.send("view Alice");
            server.expect("[view Alice] Authority Admin");
            assertContains(server.expect("4: NETHER_STAR"), "Version: 1.0.0", "Server ID: server-25566");
            // The open-report count arrives from the database after the menu is drawn.
            assertContains(server.expect("12: WRITABLE_BOOK"), "Open reports: 0");
            // Active actions glow ('*'): the stand-in registers an economy.
            assertContains(server.expect("24: GOLD_INGOT"), "x1 * Economy", "Provider: StandInEconomy");
            assertContains(server.expect("29: CLOCK"), "TPS: 20.0", "Players: 1/20", "Memory: ");
            assertContains(server.expect("33: EXPERIENCE_BOTTLE"), "Plugin is up to date.");

            server.send("click Alice 11");
            server.send("view Alice");
            server.expect("[view Alice] Server Management");
            assertContains(server.expect("4: GRASS_BLOCK"),
                    "Time: Dawn (0 ticks)", "Weather: Clear", "Entities: 1", "Loaded chunks: 1");

            // An action redraws the menu in place with the new values.
            server.send("click Alice 13");
            server.expect("[Alice] [Authority] Time set to Night.");
            server.send("view Alice");
            server.expect("[view Alice] Server Management");
            assertContains(server.expect("4: GRASS_BLOCK"), "Time: Night (18000 ticks)");
        }
    }

    private static void assertContains(String line, String... parts) {
        for (String part : parts) assertTrue(line.contains(part), "\"" + part + "\" missing in: " + line);
    }
}
