/*
 * Checks the storage layer directly against the SQLite database of a freshly started server:
 * punishments and IP bans, reports, staff log filtering and paging, cross-server sync messages,
 * mining statistics over time windows, and item-log batches. Each test gets its own server,
 * started before it and closed after it, so rows never leak from one test into another. Every
 * database call returns a CompletableFuture that the get helper unwraps with a timeout, so each
 * step finishes before the next one starts.
 */
package dev.draberia.authorityadmin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.draberia.authorityadmin.ServerHarness;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The storage rules, on the SQLite file of a started server. */
class DatabaseManagerTest {

    /**
     * One hour in milliseconds, used both as an expiry offset and as the length of a mining
     * window.
     */
    private static final long HOUR = 3_600_000L;

    private ServerHarness server;
    private DatabaseManager db;

    @BeforeEach
    void start() throws Exception {
        server = ServerHarness.start();
        db = server.plugin().getDatabaseManager();
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    /**
     * Waits at most five seconds, so a stuck query fails the test with a TimeoutException instead
     * of hanging. A failed query surfaces as an ExecutionException.
     */
    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }

    @Test
    void activeExpiredDeactivationAndHistory() throws Exception {
        UUID alice = UUID.randomUUID(), bob = UUID.randomUUID(), carol = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // Permanent entries pass -1 as their expiry. The tempbans below pass absolute times in
        // milliseconds: Bob's is one second in the past and Carol's is an hour ahead.
        int ban = get(db.addPunishment(alice, "Alice", PunishmentType.BAN, "x-ray", "Staff", -1));
        int mute = get(db.addPunishment(alice, "Alice", PunishmentType.MUTE, "spam", "Staff", -1));
        get(db.addPunishment(bob, "Bob", PunishmentType.TEMPBAN, "old", "Staff", now - 1000));
        int carolBan = get(db.addPunishment(carol, "Carol", PunishmentType.TEMPBAN, "grief", "Staff", now + HOUR));

        // The expired tempban still has active = 1 but counts as neither loaded nor active.
        Map<UUID, Punishment> bans = get(db.loadActivePunishments(PunishmentType.BAN, PunishmentType.TEMPBAN));
        // The map is keyed by player UUID and holds Alice's ban and Carol's tempban, without Bob's
        // passed one.
        assertEquals(2, bans.size());
        assertEquals(ban, bans.get(alice).id());
        assertEquals(carolBan, bans.get(carol).id());
        assertTrue(get(db.getActivePunishment(bob, PunishmentType.BAN, PunishmentType.TEMPBAN)).isEmpty());
        assertEquals(mute, get(db.getActivePunishment(alice, PunishmentType.MUTE)).orElseThrow().id());

        // History comes newest first, so the mute added after the ban leads.
        assertEquals(List.of(mute, ban), get(db.getHistory(alice)).stream().map(Punishment::id).toList());

        // Returns the number of rows changed: one ban the first time, and zero once that ban is
        // already inactive.
        assertEquals(1, get(db.deactivateByTypeAndPlayer(alice, PunishmentType.BAN, PunishmentType.TEMPBAN)));
        assertEquals(0, get(db.deactivateByTypeAndPlayer(alice, PunishmentType.BAN, PunishmentType.TEMPBAN)));
        // Deactivation keeps the row and clears its flag. The type filter leaves the mute active.
        assertFalse(get(db.getPunishment(ban)).orElseThrow().active());
        assertTrue(get(db.getPunishment(mute)).orElseThrow().active());

        // Only Bob's passed tempban is swept; permanent and future ones stay.
        assertEquals(1, get(db.deactivateExpired()));
        // A second sweep finds nothing, so the sweep can be repeated without effect.
        assertEquals(0, get(db.deactivateExpired()));
        assertTrue(get(db.getActivePunishment(carol, PunishmentType.TEMPBAN)).isPresent());

        // Removing an IP that was never banned returns 0 rather than failing.
        assertEquals(0, get(db.removeIpBan("10.0.0.9")));
        get(db.addIpBan("10.0.0.9", "alts", "Staff"));
        assertEquals("alts", get(db.getIpBanReason("10.0.0.9")).orElseThrow());
        assertEquals(1, get(db.removeIpBan("10.0.0.9")));
        assertTrue(get(db.getIpBanReason("10.0.0.9")).isEmpty());
    }

    @Test
    void reportStatusesAndStaffLogPaging() throws Exception {
        UUID bob = UUID.randomUUID();
        int first = get(db.addReport("Alice", bob, "Bob", "fly"));
        int second = get(db.addReport("Alice", bob, "Bob", "speed"));
        int third = get(db.addReport("Carol", bob, "Bob", "x-ray"));
        get(db.updateReportStatus(first, Report.Status.CLOSED));
        get(db.updateReportStatus(second, Report.Status.DISMISSED));

        // After the first report is closed and the second dismissed, only the third is still open.
        assertEquals(List.of(third), get(db.getReports(Report.Status.OPEN)).stream().map(Report::getId).toList());
        assertEquals(List.of(second), get(db.getReports(Report.Status.DISMISSED)).stream().map(Report::getId).toList());
        // All reports regardless of status, newest first.
        assertEquals(List.of(third, second, first), get(db.getAllReports()).stream().map(Report::getId).toList());
        assertEquals(1, get(db.getOpenReportCount()));

        // Taken first because the staff log may already hold rows when the test starts. The totals
        // below are relative to it.
        int before = get(db.countStaffLog(null));
        for (int i = 1; i <= 3; i++) get(db.addStaffLog("Alice", "PUNISH", "Bob", "entry " + i, "lobby"));
        get(db.addStaffLog("Dave", "VANISH", null, null, "lobby"));
        // The staff name filter ignores case, so "aLiCe" matches Alice's three entries.
        assertEquals(3, get(db.countStaffLog("aLiCe")));
        // A blank filter counts every row, as null does: the earlier rows plus the four just
        // added.
        assertEquals(before + 4, get(db.countStaffLog(" ")));
        // The arguments are filter, limit and offset, and pages come newest first. Page one holds
        // entries 3 and 2, and offset 2 holds entry 1.
        assertEquals(List.of("entry 3", "entry 2"),
                get(db.getStaffLog("ALICE", 2, 0)).stream().map(StaffLogEntry::details).toList());
        assertEquals(List.of("entry 1"),
                get(db.getStaffLog("alice", 2, 2)).stream().map(StaffLogEntry::details).toList());
        // Without a filter the newest row is Dave's, whose target and details are null.
        assertEquals("Dave", get(db.getStaffLog(null, 1, 0)).get(0).staffName());
        // Purging before a time just past now removes every row, including those present before
        // the test.
        assertEquals(before + 4, get(db.purgeStaffLogBefore(System.currentTimeMillis() + 1)));
    }

    @Test
    void syncPollingAndMiningWindow() throws Exception {
        String own = server.plugin().getServerId();
        // An empty sync table reports 0 as the latest id.
        assertEquals(0, get(db.getLatestSyncId()));
        get(db.publishSync("other", "BAN_UPDATE", "a"));
        get(db.publishSync(own, "BAN_UPDATE", "mine"));
        get(db.publishSync("other", "MUTE_UPDATE", "b"));
        // Polling from id 0 returns the other server's messages in order and skips the one this
        // server published itself.
        List<SyncMessage> all = get(db.pollSync(own, 0));
        assertEquals(List.of("a", "b"), all.stream().map(SyncMessage::payload).toList());
        // Only ids above the given one come back, so after "a" just "b" remains.
        assertEquals(List.of("b"), get(db.pollSync(own, all.get(0).id())).stream().map(SyncMessage::payload).toList());
        // The latest id is that of "b", the last message published.
        assertEquals(all.get(1).id(), get(db.getLatestSyncId()));
        // Purging counts all three messages, this server's own included.
        assertEquals(3, get(db.purgeSyncBefore(System.currentTimeMillis() + 1)));

        UUID miner = UUID.randomUUID();
        long now = System.currentTimeMillis();
        get(db.addMiningRecords(List.of(
                row(miner, "DIAMOND_ORE", false, now - HOUR / 2),
                row(miner, "DEEPSLATE_DIAMOND_ORE", true, now - HOUR / 2),
                row(miner, "IRON_ORE", false, now - HOUR / 2))));
        // The blocking variant needs no get. Its rows are 20 minutes and 3 hours old, so only the
        // first falls inside a one-hour window.
        db.addMiningRecordsBlocking(List.of(
                row(miner, "ANCIENT_DEBRIS", true, now - HOUR / 3),
                row(miner, "DIAMOND_ORE", false, now - 3 * HOUR)));

        // Four rows fall within the hour. The hidden count covers the two unexposed rows,
        // DIAMOND_ORE and IRON_ORE. The diamond count covers both diamond ore kinds, one of them
        // hidden. Rates divide by the window in hours: 4 ores and 2 diamonds per hour, and 2
        // hidden out of 4 gives a ratio of 0.5.
        MiningStats hour = get(db.getMiningStats(miner, HOUR));
        assertEquals(4, hour.totalOres());
        assertEquals(2, hour.hidden());
        assertEquals(2, hour.diamonds());
        assertEquals(1, hour.hiddenDiamonds());
        assertEquals(1, hour.ancientDebris());
        assertEquals(Map.of("DIAMOND_ORE", 1, "DEEPSLATE_DIAMOND_ORE", 1, "IRON_ORE", 1, "ANCIENT_DEBRIS", 1),
                hour.perOre());
        assertEquals(4.0, hour.oresPerHour(), 1e-9);
        assertEquals(2.0, hour.diamondsPerHour(), 1e-9);
        assertEquals(0.5, hour.hiddenRatio(), 1e-9);

        // Six hours also take in the 3-hour-old DIAMOND_ORE. The rate still divides by the whole
        // window, giving 5 / 6, not by the time the rows span.
        MiningStats sixHours = get(db.getMiningStats(miner, 6 * HOUR));
        assertEquals(5, sixHours.totalOres());
        assertEquals(2, sixHours.perOre().get("DIAMOND_ORE"));
        assertEquals(5 / 6.0, sixHours.oresPerHour(), 1e-9);
        // A player with no rows gets empty stats rather than an error.
        assertTrue(get(db.getMiningStats(UUID.randomUUID(), HOUR)).isEmpty());

        // Only the 3-hour-old row is older than the 2-hour cutoff.
        assertEquals(1, get(db.purgeMiningBefore(now - 2 * HOUR)));
    }

    /**
     * Builds one mining row as a positional array: UUID string, player name, material, exposed
     * flag as 1 or 0, world name, three integers and the timestamp.
     */
    private static Object[] row(UUID uuid, String material, boolean exposed, long time) {
        return new Object[]{uuid.toString(), "Miner", material, exposed ? 1 : 0, "world", 1, 20, 3, time};
    }

    @Test
    void itemLogBatches() throws Exception {
        UUID bob = UUID.randomUUID(), other = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // The database file sits under the plug-in's folder inside the harness directory, so a
        // second JDBC connection can write to it alongside the plug-in.
        String file = server.folder().resolve("plugins/AuthorityAdmin/database.db").toString();
        // Nothing in the plug-in writes item logs, so the rows go in directly.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file);
             PreparedStatement ps = c.prepareStatement("INSERT INTO item_logs (player_uuid, player_name,"
                     + " staff_name, material, amount, action, item_data, timestamp, restored, batch_id)"
                     + " VALUES (?, ?, 'Staff', ?, 1, 'DELETED', NULL, ?, 0, ?)")) {
            // Batch 100 holds Bob's DIRT and STONE, and batch 200 holds Bob's DIAMOND and the
            // other player's APPLE. Timestamps rise row by row, so the order in which logs are
            // read back can be checked.
            Object[][] rows = {{bob, "DIRT", now - 3000, 100L}, {bob, "STONE", now - 2000, 100L},
                    {bob, "DIAMOND", now - 1000, 200L}, {other, "APPLE", now, 200L}};
            for (Object[] r : rows) {
                ps.setString(1, r[0].toString());
                ps.setString(2, r[0] == bob ? "Bob" : "Other");
                ps.setString(3, (String) r[1]);
                // The times are boxed as Long inside the Object array, hence the casts.
                ps.setLong(4, (Long) r[2]);
                ps.setLong(5, (Long) r[3]);
                ps.executeUpdate();
            }
        }

        // Item logs come back newest first.
        List<ItemTakeLog> logs = get(db.getItemLogs(bob));
        assertEquals(List.of("DIAMOND", "STONE", "DIRT"), logs.stream().map(ItemTakeLog::material).toList());
        // The latest batch with an unrestored row for Bob is 200.
        assertEquals(200L, get(db.getLastUnrestoredBatchId(bob)));

        // Restoring Bob's batch leaves the other player's row of the same batch pending.
        get(db.markBatchRestored(200L, bob));
        assertEquals(100L, get(db.getLastUnrestoredBatchId(bob)));
        assertEquals(200L, get(db.getLastUnrestoredBatchId(other)));

        // One row of a batch restored singly: the batch stays pending until its last row.
        get(db.markItemLogRestored(logs.get(1).id()));
        // logs.get(1) is STONE. DIRT is still unrestored, so batch 100 stays pending.
        assertEquals(100L, get(db.getLastUnrestoredBatchId(bob)));
        get(db.markAllItemLogsRestored(bob));
        // With every row restored, the call reports 0.
        assertEquals(0L, get(db.getLastUnrestoredBatchId(bob)));
        assertTrue(get(db.getItemLogs(bob)).stream().allMatch(ItemTakeLog::restored));
    }
}
