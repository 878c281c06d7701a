package dev.draberia.authorityadmin.util;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the latest version, as plain text, from the address in {@code update-checker.url} and
 * compares it with the running version. With no address, or no answer, it stays quiet.
 */
public class UpdateChecker {

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private final AuthorityAdmin plugin;
    // Written by the HTTP thread, read on the main thread.
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Completes normally in every case, so callers can chain on it without error handling. */
    public CompletableFuture<Void> check() {
        String url = plugin.getConfig().getString("update-checker.url", "");
        if (url == null || url.isBlank()) return CompletableFuture.completedFuture(null);
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        if (response.statusCode() != 200) return;
                        Matcher latest = VERSION.matcher(response.body());
                        if (!latest.find()) return;
                        latestVersion = latest.group();
                        updateAvailable = isNewer(latestVersion, plugin.getDescription().getVersion());
                    })
                    .exceptionally(error -> null);
        } catch (IllegalArgumentException e) {
            // A malformed address counts as no answer.
            return CompletableFuture.completedFuture(null);
        }
    }

    public void notifyConsole() {
        if (!updateAvailable) return;
        plugin.getLogger().info("A new version is available: v" + latestVersion
                + " (running v" + plugin.getDescription().getVersion() + ").");
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Compares the first dotted number of each version part by part, e.g. 1.0.10 is newer than
     * 1.0.9 and 1.1 than 1.0.5; text around it such as a leading "v" or "-SNAPSHOT" is ignored.
     */
    private static boolean isNewer(String latest, String current) {
        long[] a = numbers(latest);
        long[] b = numbers(current);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? a[i] : 0;
            long y = i < b.length ? b[i] : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static long[] numbers(String version) {
        Matcher m = VERSION.matcher(version);
        if (!m.find()) return new long[0];
        String[] parts = m.group().split("\\.");
        long[] result = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parts longer than a long are not real versions; they count as zero.
            try {
                result[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }
}
