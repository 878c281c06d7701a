package dev.draberia.authorityadmin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.draberia.authorityadmin.data.DatabaseManager;
import dev.draberia.authorityadmin.data.PunishmentType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cross-server sync: two servers sharing one MySQL database pass bans and mutes to each other. */
class SyncTest {

    /**
     * The database both servers share, as {@code mysql://user:password@host:port/database}; the test
     * drops and recreates that database. Without it the MySQL test is skipped.
     */
    private static final String MYSQL = System.getenv("AUTHORITYADMIN_TEST_MYSQL");

    @Test
    void bansAndMutesReachTheOtherServer(@TempDir Path dir) throws Exception {
        assumeTrue(MYSQL != null && !MYSQL.isBlank(), "AUTHORITYADMIN_TEST_MYSQL is not set");
        URI uri = URI.create(MYSQL);
        String[] login = uri.getUserInfo().split(":", 2);
        String database = uri.getPath().substring(1);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + uri.getHost() + ":" + uri.getPort()
                + "/?useSSL=false&allowPublicKeyRetrieval=true", login[0], login[1]);
             Statement st = c.createStatement()) {
            st.executeUpdate("DROP DATABASE IF EXISTS " + database);
            st.executeUpdate("CREATE DATABASE " + database);
        }
        String config = "database:\n  type: mysql\n  mysql:\n    host: " + uri.getHost() + "\n    port: " + uri.getPort()
                + "\n    database: " + database + "\n    username: " + login[0] + "\n    password: \"" + login[1] + "\"\n"
                + "  sync:\n    enabled: true\n    poll-interval: 1\nserver-id: ";
        try (ServerHarness one = ServerHarness.start(folder(dir.resolve("one"), config + "node-one"), "--port", "25571");
             Child two = new Child(folder(dir.resolve("two"), config + "node-two"), 25572)) {
            one.expect("Cross-server sync: enabled as 'node-one' (polling every 1s).");
            two.expect("Cross-server sync: enabled as 'node-two' (polling every 1s).");
            // Both players have been on server one before.
            for (String line : new String[]{"join Bob", "join Carol", "quit Bob", "quit Carol"}) one.send(line);
            two.send("join Carol");

            one.send("ban Bob Cheating");
            one.expect("[console] [Authority] Bob has been banned.");
            one.send("mute Carol Spam");
            one.expect("[console] [Authority] Carol has been muted.");
            // Two poll intervals.
            two.send("wait 40");
            two.send("join Bob");
            two.expect("[kicked Bob] You are banned from this server. Reason: Cheating");
            two.send("Carol: hello");
            two.expect("[Carol] [Authority] You are muted and cannot chat. Reason: Spam");

            one.send("unban Bob");
            one.expect("[console] [Authority] Bob has been unbanned.");
            one.send("unmute Carol");
            one.expect("[console] [Authority] Carol has been unmuted.");
            two.send("wait 40");
            two.send("join Bob");
            two.send("Bob: back again");
            two.expect("[console] <Bob> back again");
            two.send("Carol: free to talk");
            two.expect("[console] <Carol> free to talk");

            // A message under server one's own id is left to the other servers.
            UUID dave = UUID.nameUUIDFromBytes("OfflinePlayer:Dave".getBytes(StandardCharsets.UTF_8));
            DatabaseManager db = one.plugin().getDatabaseManager();
            db.addPunishment(dave, "Dave", PunishmentType.BAN, "Alt account", "Console", -1).get(5, SECONDS);
            db.publishSync("node-one", "BAN_UPDATE", dave.toString()).get(5, SECONDS);
            one.send("wait 40");
            one.send("join Dave");
            one.expectNone("[kicked Dave]", 10);
            two.send("wait 40");
            two.send("join Dave");
            two.expect("[kicked Dave] You are banned from this server. Reason: Alt account");
        }
    }

    @Test
    void withSqliteSyncStaysOffWithAWarning(@TempDir Path dir) throws Exception {
        try (ServerHarness server = ServerHarness.start(folder(dir, "database:\n  sync:\n    enabled: true\n"))) {
            server.expect("[WARNING] Cross-server sync requires database.type: mysql");
            server.expect("Sync      » Single server");
        }
    }

    private static Path folder(Path folder, String config) throws IOException {
        Path data = Files.createDirectories(folder.resolve("plugins/AuthorityAdmin"));
        Files.writeString(data.resolve("config.yml"), config + "\n");
        return folder;
    }

    /** The second server, in a child JVM (one stand-in server runs per JVM), driven through its console. */
    private static final class Child implements AutoCloseable {

        private final Process process;
        private final PrintWriter in;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Child(Path folder, int port) throws IOException {
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath, "standin.Console", folder.toString(), "--port", String.valueOf(port))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = process.inputReader(StandardCharsets.UTF_8)) {
                    for (String line; (line = out.readLine()) != null; ) {
                        System.out.println("(two) " + line);
                        lines.add(line);
                    }
                } catch (IOException ignored) {
                    // The child has ended.
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(String line) {
            in.println(line);
        }

        /** Waits up to 20 s for a new line containing the text. */
        String expect(String text) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20_000;
            for (String line; (line = lines.poll(deadline - System.currentTimeMillis(), MILLISECONDS)) != null; ) {
                if (line.contains(text)) return line;
            }
            return fail("no line containing \"" + text + "\" from the second server");
        }

        @Override
        public void close() throws InterruptedException {
            send("stop");
            if (!process.waitFor(30, SECONDS)) process.destroyForcibly();
        }
    }
}
