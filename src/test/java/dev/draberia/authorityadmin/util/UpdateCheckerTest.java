/*
 * Runs the update check twice. The first time a JDK HttpServer on a free loopback port serves a
 * newer version string, and the second time that server has already stopped. The newer answer must
 * be logged and shown on the Updates button of the admin menu. The failed request must log nothing
 * and leave the button reporting the plugin as up to date. Each start gets its own folder, whose
 * config.yml points update-checker.url at the listener.
 */
package dev.draberia.authorityadmin.util;

import com.sun.net.httpserver.HttpServer;
import dev.draberia.authorityadmin.ServerHarness;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check against a local listener that serves the latest version. */
class UpdateCheckerTest {

    @Test
    void aNewerVersionIsToldAndNoAnswerSaysNothing(@TempDir Path dir) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", exchange -> {
            // The body ends in a newline, and the logged message shows v9.9.9 without it.
            byte[] body = "v9.9.9\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
        try (ServerHarness server = start(dir.resolve("served"), url)) {
            server.expect("[INFO] A new version is available: v9.9.9 (running v1.0.0).");
            server.send("join Alice op");
            server.send("Alice: /admin");
            server.send("view Alice");
            server.expect("33: EXPERIENCE_BOTTLE x1 Updates | ⚠ Update available: v9.9.9 | Running: v1.0.0");
        } finally {
            // stop(0) closes the listener at once, so the second start finds nothing at the same
            // URL.
            http.stop(0);
        }

        // The listener is gone: nothing is said and the server runs on.
        try (ServerHarness server = start(dir.resolve("unanswered"), url)) {
            server.expectNone("new version", 40);
            server.send("join Alice op");
            server.send("Alice: /admin");
            server.send("view Alice");
            server.expect("33: EXPERIENCE_BOTTLE x1 Updates | ✔ Plugin is up to date.");
        }
    }

    private static ServerHarness start(Path folder, String url) throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/AuthorityAdmin"));
        // Only the update URL is written before the start.
        Files.writeString(data.resolve("config.yml"), "update-checker:\n  url: \"" + url + "\"\n");
        return ServerHarness.start(folder);
    }
}
