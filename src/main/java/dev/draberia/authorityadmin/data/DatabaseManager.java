/*
 * Persists punishments, IP bans, reports, the staff log, cross-server sync messages, mining
 * records and item-take logs in seven tables that initialize creates. Public methods build SQL
 * with ? placeholders and pass it to query, update or insert. Those go through run onto the
 * single-threaded executor, which fetches the shared connection via connection(). Call initialize
 * before any other method and close last, because close stops the executor and then closes that
 * connection.
 */
package dev.draberia.authorityadmin.data;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Storage on a SQLite file or a MySQL database. Every query runs on one database thread over one
 * connection, so calls never overlap and each result comes back as a future that completes off the
 * main thread.
 */
public class DatabaseManager {

    private final AuthorityAdmin plugin;
    /**
     * Being single-threaded, the executor runs tasks one at a time in submission order. The daemon
     * flag keeps this thread from holding the JVM open on its own.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AuthorityAdmin-Database");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set by initialize from database.type and false until then. Any value other than mysql,
     * compared case-insensitively, means SQLite.
     */
    private boolean mysql;
    /**
     * Opened in initialize and replaced by connection() when it is no longer valid. Apart from
     * initialize and close, it is touched only on the database thread.
     */
    private Connection connection;

    public DatabaseManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isMysql() { return mysql; }

    /** Connects and creates missing tables; runs before anything else uses the database. */
    public void initialize() throws SQLException, ClassNotFoundException {
        mysql = plugin.getConfig().getString("database.type", "sqlite").equalsIgnoreCase("mysql");
        // Loading the driver class registers it with DriverManager before open asks for a
        // connection. A missing driver fails here with ClassNotFoundException.
        Class.forName(mysql ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC");
        connection = open();
        // The only dialect difference in the schema is how an auto-increment key is declared.
        String id = mysql ? "id INT AUTO_INCREMENT PRIMARY KEY" : "id INTEGER PRIMARY KEY AUTOINCREMENT";
        // IF NOT EXISTS keeps data across restarts, but an existing table is left as it is, so a
        // changed column list here does not reach databases created earlier.
        try (Statement st = connection.createStatement()) {
            // expires_at is in milliseconds, and a negative value marks a permanent punishment, as
            // activeOf and deactivateExpired read it.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS punishments (" + id + ", player_uuid VARCHAR(36) NOT NULL,"
                    + " player_name VARCHAR(64), type VARCHAR(16) NOT NULL, reason TEXT, staff_name VARCHAR(64),"
                    + " issued_at BIGINT NOT NULL, expires_at BIGINT NOT NULL, active BOOLEAN NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS ip_bans (" + id + ", ip VARCHAR(64) NOT NULL, reason TEXT,"
                    + " staff_name VARCHAR(64), created_at BIGINT NOT NULL, active BOOLEAN NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS reports (" + id + ", reporter_name VARCHAR(64),"
                    + " reported_uuid VARCHAR(36), reported_name VARCHAR(64), reason TEXT,"
                    + " timestamp BIGINT NOT NULL, status VARCHAR(16) NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS staff_log (" + id + ", staff_name VARCHAR(64),"
                    + " action VARCHAR(32), target_name VARCHAR(64), details TEXT, server_id VARCHAR(64),"
                    + " timestamp BIGINT NOT NULL)");
            // pollSync resumes by id, so the auto-increment id acts as the message sequence.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS sync_messages (" + id + ", server_id VARCHAR(64),"
                    + " action VARCHAR(32), payload TEXT, created_at BIGINT NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS mining_records (" + id + ", player_uuid VARCHAR(36) NOT NULL,"
                    + " player_name VARCHAR(64), material VARCHAR(64) NOT NULL, exposed BOOLEAN NOT NULL,"
                    + " world VARCHAR(64), x INT, y INT, z INT, timestamp BIGINT NOT NULL)");
            // MEDIUMBLOB because a serialised stack with contents can exceed MySQL's 64 KB BLOB;
            // SQLite reads the name as a plain BLOB.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS item_logs (" + id + ", player_uuid VARCHAR(36) NOT NULL,"
                    + " player_name VARCHAR(64), staff_name VARCHAR(64), material VARCHAR(64), amount INT,"
                    + " action VARCHAR(16), item_data MEDIUMBLOB, timestamp BIGINT NOT NULL,"
                    + " restored BOOLEAN NOT NULL, batch_id BIGINT NOT NULL)");
        }
    }

    /**
     * Opens a fresh connection from the current config. It is used by initialize and whenever
     * connection() finds the old connection invalid.
     */
    private Connection open() throws SQLException {
        FileConfiguration config = plugin.getConfig();
        if (mysql) {
            String url = "jdbc:mysql://" + config.getString("database.mysql.host", "localhost") + ":"
                    + config.getInt("database.mysql.port", 3306) + "/"
                    + config.getString("database.mysql.database", "authorityadmin")
                    + "?useSSL=false&allowPublicKeyRetrieval=true";
            return DriverManager.getConnection(url, config.getString("database.mysql.username", "root"),
                    config.getString("database.mysql.password", ""));
        }
        File folder = plugin.getDataFolder();
        // Creates the data folder if needed so SQLite can create the file on first start, and the
        // result is ignored.
        folder.mkdirs();
        File file = new File(folder, config.getString("database.sqlite.file", "database.db"));
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    /** Waits for queued work, then closes the connection. */
    public void close() {
        // shutdown refuses new tasks but lets queued ones run, which is why the wait comes before
        // the connection they use is closed.
        executor.shutdown();
        try {
            // If the 10 seconds pass, the wait gives up and the connection is closed anyway.
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to close the database connection: " + e.getMessage());
        }
    }

    // ---- Punishments ----------------------------------------------------------------------------

    /** Returns the new row's id, or -1 when the insert failed. */
    public CompletableFuture<Integer> addPunishment(UUID uuid, String name, PunishmentType type, String reason,
                                                    String staffName, long expiresAt) {
        // issued_at is stamped here with the current time, and every new row starts active.
        return insert("INSERT INTO punishments (player_uuid, player_name, type, reason, staff_name, issued_at,"
                        + " expires_at, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                uuid.toString(), name, type.name(), reason, staffName, System.currentTimeMillis(), expiresAt, true)
                .exceptionally(e -> -1);
    }

    /** Active, unexpired punishments of these types; with several per player, the newest wins. */
    public CompletableFuture<Map<UUID, Punishment>> loadActivePunishments(PunishmentType... types) {
        // Rows come back oldest first, with id breaking ties. Each put therefore overwrites the
        // previous entry for that player, and the newest remains. For example, rows issued at 100
        // and 200 for one player leave the one from 200.
        return query("SELECT * FROM punishments WHERE " + activeOf(types) + " ORDER BY issued_at, id",
                DatabaseManager::punishment, activeParams(types)).thenApply(list -> {
            Map<UUID, Punishment> map = new HashMap<>();
            for (Punishment p : list) map.put(p.playerUuid(), p);
            return map;
        });
    }

    public CompletableFuture<Optional<Punishment>> getActivePunishment(UUID uuid, PunishmentType... types) {
        // The parameter order mirrors the SQL: the current time, then the type names, then the
        // player's UUID.
        Object[] params = concat(activeParams(types), uuid.toString());
        // Sorting newest first with LIMIT 1 picks the row that loadActivePunishments would keep
        // for this player.
        return query("SELECT * FROM punishments WHERE " + activeOf(types)
                        + " AND player_uuid = ? ORDER BY issued_at DESC, id DESC LIMIT 1",
                DatabaseManager::punishment, params).thenApply(list -> list.stream().findFirst());
    }

    public CompletableFuture<Optional<Punishment>> getPunishment(int id) {
        return query("SELECT * FROM punishments WHERE id = ?", DatabaseManager::punishment, id)
                .thenApply(list -> list.stream().findFirst());
    }

    public CompletableFuture<Void> deactivatePunishment(int id) {
        return update("UPDATE punishments SET active = ? WHERE id = ?", false, id).thenAccept(n -> {});
    }

    /** Deactivates every active row of these types for the player; the count is how many changed. */
    public CompletableFuture<Integer> deactivateByTypeAndPlayer(UUID uuid, PunishmentType... types) {
        // Builds {false, uuid, name1, name2, ...} to match active = ?, player_uuid = ?, and then
        // one ? per type.
        Object[] params = concat(new Object[]{false, uuid.toString()}, (Object[]) names(types));
        // Expiry is not checked, so timed rows that have expired but have not yet been swept are
        // deactivated and counted too. A second run for the same player returns 0.
        return update("UPDATE punishments SET active = ? WHERE active = 1 AND player_uuid = ? AND type IN ("
                + marks(types.length) + ")", params);
    }

    /** Sweeps timed punishments whose expiry has passed; permanent ones are never touched. */
    public CompletableFuture<Integer> deactivateExpired() {
        // expires_at >= 0 keeps permanent rows out. A row expiring exactly now is swept, matching
        // activeOf, which treats expires_at equal to now as inactive.
        return update("UPDATE punishments SET active = ? WHERE active = 1 AND expires_at >= 0 AND expires_at <= ?",
                false, System.currentTimeMillis());
    }

    /** Every punishment of the player, newest first. */
    public CompletableFuture<List<Punishment>> getHistory(UUID uuid) {
        return query("SELECT * FROM punishments WHERE player_uuid = ? ORDER BY issued_at DESC, id DESC",
                DatabaseManager::punishment, uuid.toString());
    }

    /** "active = 1 AND unexpired AND type IN (...)"; its parameters come from activeParams. */
    private static String activeOf(PunishmentType... types) {
        // The time placeholder comes first and then one per type. For example, two types give type
        // IN (?, ?) and three parameters in all.
        return "active = 1 AND (expires_at < 0 OR expires_at > ?) AND type IN (" + marks(types.length) + ")";
    }

    private static Object[] activeParams(PunishmentType... types) {
        // The current time is captured when the call is made, not when the query later runs on the
        // database thread.
        return concat(new Object[]{System.currentTimeMillis()}, (Object[]) names(types));
    }

    private static Punishment punishment(ResultSet rs) throws SQLException {
        // A type string that is not a PunishmentType constant makes valueOf throw. That completes
        // the future exceptionally without the log line that run writes for SQL errors.
        return new Punishment(rs.getInt("id"), UUID.fromString(rs.getString("player_uuid")),
                rs.getString("player_name"), PunishmentType.valueOf(rs.getString("type")), rs.getString("reason"),
                rs.getString("staff_name"), rs.getLong("issued_at"), rs.getLong("expires_at"),
                rs.getBoolean("active"));
    }

    // ---- IP bans --------------------------------------------------------------------------------

    public CompletableFuture<Void> addIpBan(String ip, String reason, String staffName) {
        // Each call adds a new active row even when the address already has one, and
        // getIpBanReason reports the newest.
        return update("INSERT INTO ip_bans (ip, reason, staff_name, created_at, active) VALUES (?, ?, ?, ?, ?)",
                ip, reason, staffName, System.currentTimeMillis(), true).thenAccept(n -> {});
    }

    /** The reason of the address's newest active ban; empty when the address is not banned. */
    public CompletableFuture<Optional<String>> getIpBanReason(String ip) {
        // The address is matched as an exact string, so it must be stored and queried in the same
        // form.
        return query("SELECT reason FROM ip_bans WHERE ip = ? AND active = 1 ORDER BY id DESC LIMIT 1",
                rs -> rs.getString("reason"), ip).thenApply(list -> list.stream().findFirst());
    }

    /** Lifts every active ban on the address; the count is how many were lifted. */
    public CompletableFuture<Integer> removeIpBan(String ip) {
        // Bans are deactivated rather than deleted, so lifted ones stay in the table with active
        // false.
        return update("UPDATE ip_bans SET active = ? WHERE ip = ? AND active = 1", false, ip);
    }

    // ---- Reports --------------------------------------------------------------------------------

    public CompletableFuture<Integer> addReport(String reporterName, UUID reportedUuid, String reportedName,
                                                String reason) {
        // Returns the generated report id, and every new report starts OPEN.
        return insert("INSERT INTO reports (reporter_name, reported_uuid, reported_name, reason, timestamp, status)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", reporterName, reportedUuid.toString(), reportedName, reason,
                System.currentTimeMillis(), Report.Status.OPEN.name());
    }

    public CompletableFuture<Integer> getOpenReportCount() {
        // COUNT(*) returns a single row, which get(0) reads, and it is 0 when no report is open.
        return query("SELECT COUNT(*) FROM reports WHERE status = ?", rs -> rs.getInt(1), Report.Status.OPEN.name())
                .thenApply(list -> list.get(0));
    }

    /** Reports with this status, newest first. */
    public CompletableFuture<List<Report>> getReports(Report.Status status) {
        return query("SELECT * FROM reports WHERE status = ? ORDER BY timestamp DESC, id DESC",
                DatabaseManager::report, status.name());
    }

    public CompletableFuture<List<Report>> getAllReports() {
        return query("SELECT * FROM reports ORDER BY timestamp DESC, id DESC", DatabaseManager::report);
    }

    public CompletableFuture<Void> updateReportStatus(int id, Report.Status status) {
        return update("UPDATE reports SET status = ? WHERE id = ?", status.name(), id).thenAccept(n -> {});
    }

    private static Report report(ResultSet rs) throws SQLException {
        // Status is read back with valueOf, so stored values must be Report.Status constant names.
        return new Report(rs.getInt("id"), rs.getString("reporter_name"), UUID.fromString(rs.getString("reported_uuid")),
                rs.getString("reported_name"), rs.getString("reason"), rs.getLong("timestamp"),
                Report.Status.valueOf(rs.getString("status")));
    }

    // ---- Staff log ------------------------------------------------------------------------------

    public CompletableFuture<Void> addStaffLog(String staffName, String action, String targetName, String details,
                                               String serverId) {
        return update("INSERT INTO staff_log (staff_name, action, target_name, details, server_id, timestamp)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", staffName, action, targetName, details, serverId,
                System.currentTimeMillis()).thenAccept(n -> {});
    }

    /** One page of entries, newest first; a blank filter means every staff member. */
    public CompletableFuture<List<StaffLogEntry>> getStaffLog(String filter, int limit, int offset) {
        // A null filter, an empty one and a whitespace-only one all select the unfiltered query.
        boolean all = filter == null || filter.isBlank();
        // LIMIT and OFFSET are bound last because their placeholders come last, and a filter is
        // prepended to give {filter, limit, offset}. For example, limit 10 with offset 20 returns
        // entries 21 to 30.
        Object[] page = {limit, offset};
        // Both sides are lowercased, so the filter matches regardless of case.
        return query("SELECT * FROM staff_log" + (all ? "" : " WHERE LOWER(staff_name) = LOWER(?)")
                        + " ORDER BY timestamp DESC, id DESC LIMIT ? OFFSET ?",
                rs -> new StaffLogEntry(rs.getInt("id"), rs.getString("staff_name"), rs.getString("action"),
                        rs.getString("target_name"), rs.getString("details"), rs.getString("server_id"),
                        rs.getLong("timestamp")),
                all ? page : concat(new Object[]{filter}, page));
    }

    public CompletableFuture<Integer> countStaffLog(String filter) {
        boolean all = filter == null || filter.isBlank();
        // Uses the same blank rule and case-insensitive match as getStaffLog, so the total agrees
        // with its pages.
        return query("SELECT COUNT(*) FROM staff_log" + (all ? "" : " WHERE LOWER(staff_name) = LOWER(?)"),
                rs -> rs.getInt(1), all ? new Object[0] : new Object[]{filter}).thenApply(list -> list.get(0));
    }

    public CompletableFuture<Integer> purgeStaffLogBefore(long cutoff) {
        // Only entries strictly older than the cutoff are deleted, so one stamped exactly at the
        // cutoff is kept. Returns the number removed.
        return update("DELETE FROM staff_log WHERE timestamp < ?", cutoff);
    }

    // ---- Cross-server sync ----------------------------------------------------------------------

    /** The highest message id so far, 0 when there is none. */
    public CompletableFuture<Integer> getLatestSyncId() {
        // COALESCE turns the NULL MAX of an empty table into 0, so a poll after 0 returns every
        // message.
        return query("SELECT COALESCE(MAX(id), 0) FROM sync_messages", rs -> rs.getInt(1))
                .thenApply(list -> list.get(0));
    }

    public CompletableFuture<Void> publishSync(String serverId, String action, String payload) {
        return update("INSERT INTO sync_messages (server_id, action, payload, created_at) VALUES (?, ?, ?, ?)",
                serverId, action, payload, System.currentTimeMillis()).thenAccept(n -> {});
    }

    /** Messages after {@code afterId} from every other server, in id order; our own are skipped. */
    public CompletableFuture<List<SyncMessage>> pollSync(String ownServerId, int afterId) {
        // afterId is exclusive: polling after 5 returns ids 6 and up, so passing the last id
        // received avoids repeats.
        return query("SELECT id, action, payload FROM sync_messages WHERE id > ? AND server_id <> ? ORDER BY id",
                rs -> new SyncMessage(rs.getInt("id"), rs.getString("action"), rs.getString("payload")),
                afterId, ownServerId);
    }

    public CompletableFuture<Integer> purgeSyncBefore(long cutoff) {
        // Deletes by creation time, whether or not any server has polled the rows yet.
        return update("DELETE FROM sync_messages WHERE created_at < ?", cutoff);
    }

    // ---- Mining ---------------------------------------------------------------------------------

    /**
     * Rows as MiningTracker.recordBreak builds them: uuid, name, material, exposed (1/0), world, x, y,
     * z, timestamp.
     */
    public CompletableFuture<Void> addMiningRecords(List<Object[]> rows) {
        return run(c -> {
            // Turning auto-commit off makes the whole batch a single transaction on the shared
            // connection.
            c.setAutoCommit(false);
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO mining_records (player_uuid, player_name,"
                    + " material, exposed, world, x, y, z, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (Object[] row : rows) {
                    // Values are bound in array order to the nine placeholders, so each row must
                    // follow the column list above.
                    bind(ps, row);
                    ps.addBatch();
                }
                ps.executeBatch();
                c.commit();
            } catch (SQLException e) {
                // On failure nothing from this batch is kept, and the exception is rethrown for
                // run to log.
                c.rollback();
                throw e;
            } finally {
                // Auto-commit is restored even after a failure, because every other method here
                // relies on it to commit its own statement.
                c.setAutoCommit(true);
            }
            return null;
        });
    }

    /** For shutdown: queued behind any pending work, and returns once the rows are stored. */
    public void addMiningRecordsBlocking(List<Object[]> rows) {
        // join blocks the calling thread and rethrows a database failure as a CompletionException.
        addMiningRecords(rows).join();
    }

    /** Figures over the records newer than now minus the window. */
    public CompletableFuture<MiningStats> getMiningStats(UUID uuid, long windowMillis) {
        // Grouping by material and exposed gives one count per pair, so a single material can
        // appear in two groups that are summed below.
        return query("SELECT material, exposed, COUNT(*) AS n FROM mining_records WHERE player_uuid = ?"
                        + " AND timestamp > ? GROUP BY material, exposed",
                rs -> new Object[]{rs.getString("material"), rs.getBoolean("exposed"), rs.getInt("n")},
                uuid.toString(), System.currentTimeMillis() - windowMillis).thenApply(groups -> {
            int total = 0, hidden = 0, diamonds = 0, hiddenDiamonds = 0, debris = 0;
            Map<String, Integer> perOre = new LinkedHashMap<>();
            for (Object[] g : groups) {
                String material = (String) g[0];
                boolean exposed = (Boolean) g[1];
                int n = (Integer) g[2];
                total += n;
                if (!exposed) hidden += n;
                // Both the stone and the deepslate diamond ore count toward diamonds.
                if (material.equals("DIAMOND_ORE") || material.equals("DEEPSLATE_DIAMOND_ORE")) {
                    diamonds += n;
                    if (!exposed) hiddenDiamonds += n;
                }
                if (material.equals("ANCIENT_DEBRIS")) debris += n;
                // merge adds a material's exposed and hidden counts into one total, and
                // LinkedHashMap keeps the order in which the groups arrived.
                perOre.merge(material, n, Integer::sum);
            }
            // Rates are per hour, so a 24-hour window with 48 breaks gives 2.0. A zero window
            // makes hours 0.0, and the rates then come out as Infinity, or NaN when the count is
            // also 0.
            double hours = windowMillis / 3_600_000.0;
            return new MiningStats(total, hidden, diamonds, hiddenDiamonds, debris, perOre,
                    total / hours, diamonds / hours);
        });
    }

    public CompletableFuture<Integer> purgeMiningBefore(long cutoff) {
        return update("DELETE FROM mining_records WHERE timestamp < ?", cutoff);
    }

    // ---- Item logs ------------------------------------------------------------------------------

    /** Every stack taken from the player, newest first. */
    public CompletableFuture<List<ItemTakeLog>> getItemLogs(UUID uuid) {
        // item_data comes back as raw bytes, and decoding them is left to the caller.
        return query("SELECT * FROM item_logs WHERE player_uuid = ? ORDER BY timestamp DESC, id DESC",
                rs -> new ItemTakeLog(rs.getInt("id"), UUID.fromString(rs.getString("player_uuid")),
                        rs.getString("player_name"), rs.getString("staff_name"), rs.getString("material"),
                        rs.getInt("amount"), rs.getString("action"), rs.getBytes("item_data"),
                        rs.getLong("timestamp"), rs.getBoolean("restored"), rs.getLong("batch_id")),
                uuid.toString());
    }

    /** The batch of the newest row not yet restored, or 0 when everything has been handed back. */
    public CompletableFuture<Long> getLastUnrestoredBatchId(UUID uuid) {
        // Takes the newest unrestored row's batch, so a partly restored batch still counts while
        // any of its rows remain.
        return query("SELECT batch_id FROM item_logs WHERE player_uuid = ? AND restored = 0"
                        + " ORDER BY timestamp DESC, id DESC LIMIT 1", rs -> rs.getLong(1), uuid.toString())
                .thenApply(list -> list.isEmpty() ? 0L : list.get(0));
    }

    public CompletableFuture<Void> markItemLogRestored(int id) {
        return update("UPDATE item_logs SET restored = ? WHERE id = ?", true, id).thenAccept(n -> {});
    }

    public CompletableFuture<Void> markBatchRestored(long batchId, UUID uuid) {
        // The player condition limits the update to this player's rows even if another player has
        // the same batch id.
        return update("UPDATE item_logs SET restored = ? WHERE batch_id = ? AND player_uuid = ?",
                true, batchId, uuid.toString()).thenAccept(n -> {});
    }

    public CompletableFuture<Void> markAllItemLogsRestored(UUID uuid) {
        return update("UPDATE item_logs SET restored = ? WHERE player_uuid = ? AND restored = 0",
                true, uuid.toString()).thenAccept(n -> {});
    }

    // ---- Plumbing -------------------------------------------------------------------------------

    private interface Work<T> { T run(Connection c) throws SQLException; }

    private interface Row<T> { T map(ResultSet rs) throws SQLException; }

    /** Runs on the database thread; a failure is logged here and completes the future exceptionally. */
    private <T> CompletableFuture<T> run(Work<T> work) {
        // Passing the dedicated executor keeps the work on the database thread rather than the
        // common pool.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Because the connection is fetched inside the task, the validity check and any
                // reopen also happen on the database thread.
                return work.run(connection());
            } catch (SQLException e) {
                plugin.getLogger().warning("Database error: " + e.getMessage());
                // Throwing completes the future exceptionally, and dependents such as
                // addPunishment's exceptionally then apply their fallback.
                throw new CompletionException(e);
            }
        }, executor);
    }

    /** A MySQL server drops idle connections after its wait_timeout, so a dead one is reopened. */
    private Connection connection() throws SQLException {
        // isValid waits up to 2 seconds for its check. A reopened connection starts with
        // auto-commit on, as JDBC connections do.
        if (connection == null || !connection.isValid(2)) connection = open();
        return connection;
    }

    private <T> CompletableFuture<List<T>> query(String sql, Row<T> row, Object... params) {
        return run(c -> {
            // try-with-resources closes the statement and result set before the task ends, so
            // nothing stays open on the shared connection.
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    List<T> list = new ArrayList<>();
                    while (rs.next()) list.add(row.map(rs));
                    return list;
                }
            }
        });
    }

    private CompletableFuture<Integer> update(String sql, Object... params) {
        return run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                // Returns the affected-row count, which removeIpBan and the purges pass on to
                // their callers.
                return ps.executeUpdate();
            }
        });
    }

    /** Inserts one row and returns its generated id. */
    private CompletableFuture<Integer> insert(String sql, Object... params) {
        return run(c -> {
            // RETURN_GENERATED_KEYS asks the driver to return the auto-increment id of the
            // inserted row.
            try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                bind(ps, params);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    return keys.getInt(1);
                }
            }
        });
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        // JDBC parameter indexes start at 1, so element i binds to placeholder i + 1, and
        // setObject lets the driver choose the SQL type.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
    }

    private static String marks(int count) {
        // For example, 3 gives "?, ?, ?".
        return String.join(", ", Collections.nCopies(count, "?"));
    }

    private static String[] names(PunishmentType... types) {
        // Enum names are what the type column stores and what punishment() reads back.
        return Arrays.stream(types).map(Enum::name).toArray(String[]::new);
    }

    private static Object[] concat(Object[] first, Object... rest) {
        // copyOf pads first to the combined length, and arraycopy then fills the tail. For
        // example, {a} and {b, c} give {a, b, c}.
        Object[] all = Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }
}
