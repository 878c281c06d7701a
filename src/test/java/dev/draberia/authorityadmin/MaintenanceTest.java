package dev.draberia.authorityadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scheduled upkeep: the expiry sweep, the retention purges, and the mining buffer written at stop. */
class MaintenanceTest {

    private static final long DAY = 86_400_000L;

    @Test
    void sweepExpiresTimedPunishmentsPurgesOldRowsAndStopWritesTheMiningBuffer(@TempDir Path dir) throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/AuthorityAdmin"));
        // No interval flush during the test: only the stop can write the buffered record.
        Files.writeString(data.resolve("config.yml"), "mining-analytics:\n  flush-interval: 3600\n");
        String db = "jdbc:sqlite:" + data.resolve("database.db");
        try (ServerHarness server = ServerHarness.start(dir)) {
            server.send("join Bob");
            server.send("join Carol");
            server.send("quit Bob");
            server.send("tempban Bob 1s Griefing");
            server.expect("[console] [Authority] Bob has been banned for 1s.");
            server.send("tempmute Carol 1s Spam");
            server.expect("[console] [Authority] Carol has been muted for 1s.");
            server.send("setblock 0 30 0 DIAMOND_ORE");
            server.send("break Carol 0 30 0");
            long old = System.currentTimeMillis() - 40 * DAY;
            update(db, "INSERT INTO staff_log (staff_name, action, timestamp) VALUES ('Old', 'PUNISH', ?)", old);
            update(db, "INSERT INTO mining_records (player_uuid, material, exposed, timestamp)"
                    + " VALUES (?, 'IRON_ORE', 0, ?)", new UUID(0, 1).toString(), old);

            // The first sweep runs 30 s after the start.
            server.expectNone("[SEVERE]", 620);
            server.expect("[INFO] Expired 2 punishment(s).");
            // The purges run from the same scheduler 60 and 90 s after the start; their jobs are run here.
            server.plugin().getStaffLogManager().purgeOldEntries();
            server.expect("[INFO] Pruned 1 staff log entr(ies) older than 30 days.");
            server.plugin().getMiningTracker().purgeOldRecords();
            server.expect("[INFO] Pruned 1 mining record(s) older than 14 days.");
            assertEquals(0, count(db, "mining_records"));
        }
        assertEquals(1, count(db, "mining_records WHERE player_name = 'Carol' AND material = 'DIAMOND_ORE'"));
        assertEquals(0, count(db, "punishments WHERE active = 1"));
    }

    private static void update(String db, String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(db); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    private static int count(String db, String from) throws SQLException {
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + from)) {
            return rs.getInt(1);
        }
    }
}
