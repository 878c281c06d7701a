package dev.draberia.authorityadmin;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Ore vision and the buried-ore analytics, driven through the console. */
class MiningTest {

    @Test
    void oreVisionMasksStoneForTheViewerOnlyAndFollowsThem() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("setblock 2 50 0 DIAMOND_ORE");
            server.send("Alice: /adminmode");
            server.send("hold Alice 5");
            server.send("use Alice");
            server.expect("[Alice] [Authority] Ore Vision enabled.");
            server.send("seen Alice 0 50 0");
            server.expect("[seen Alice] 0 50 0: GLASS");
            server.send("seen Alice 2 50 0");
            server.expect("[seen Alice] 2 50 0: DIAMOND_ORE");
            server.send("seen Bob 0 50 0");
            server.expect("[seen Bob] 0 50 0: STONE");

            // Far enough away, the next refresh masks around the new spot and restores the old one.
            server.send("tp Alice 100 60 0");
            server.send("wait 40");
            server.send("seen Alice 100 50 0");
            server.expect("[seen Alice] 100 50 0: GLASS");
            server.send("seen Alice 0 50 0");
            server.expect("[seen Alice] 0 50 0: STONE");

            // A masked block mined meanwhile comes back as it is now, not as it was.
            server.send("break Bob 101 50 0");
            server.send("use Alice");
            server.expect("[Alice] [Authority] Ore Vision disabled.");
            server.send("seen Alice 100 50 0");
            server.expect("[seen Alice] 100 50 0: STONE");
            server.send("seen Alice 101 50 0");
            server.expect("[seen Alice] 101 50 0: AIR");
        }
    }

    @Test
    void buriedOresRaiseTheAlertAndShowInMineStats() throws Exception {
        Path folder = Files.createTempDirectory("authorityadmin-mining");
        Path data = Files.createDirectories(folder.resolve("plugins/AuthorityAdmin"));
        // Shortest flush interval, so the records reach the database within the test.
        Files.writeString(data.resolve("config.yml"), "mining-analytics:\n  flush-interval: 5\n");
        try (ServerHarness server = ServerHarness.start(folder)) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            // Ores enclosed in stone on every side.
            for (int i = 0; i < 12; i++) {
                server.send("setblock " + (i * 3) + " 30 0 " + (i < 4 ? "DIAMOND_ORE" : "IRON_ORE"));
                server.send("break Bob " + (i * 3) + " 30 0");
            }
            server.expect("[Alice] [Authority] [X-Ray?] Bob mined 12/12 buried ores (100%), 4 diamonds");
            server.expectNone("[Carol] [Authority] [X-Ray?]", 5);
            // Stone is not counted; an ore under open air counts as exposed.
            server.send("break Carol 0 40 0");
            server.send("setblock 0 59 5 COAL_ORE");
            server.send("break Carol 0 59 5");

            server.send("wait 120");
            server.send("Alice: /minestats Bob");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("[view Alice] ⛏ Mining: Bob");
            server.expect("Suspicious — most ores were buried | Player: Bob | Window: 24 hours |  | Buried ores: 12/12 (100%)");
            server.send("click Alice 49");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("Window: 7 days |  | Buried ores: 12/12");
            server.send("Alice: /minestats Carol");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("[view Alice] ⛏ Mining: Carol");
            server.expect("Not enough data to judge | Player: Carol | Window: 24 hours |  | Buried ores: 0/1 (0%)");

            server.send("Alice: /stafflog");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("XRAY_ALERT");

            server.send("Alice: /minestats");
            server.expect("[Alice] /minestats <player>");
            server.send("Alice: /minestats Nobody");
            server.expect("[Alice] [Authority] Player Nobody was not found.");
            server.send("Bob: /minestats Carol");
            server.expect("[Bob] You do not have permission");
        }
    }
}
