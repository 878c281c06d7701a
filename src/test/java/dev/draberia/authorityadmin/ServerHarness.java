package dev.draberia.authorityadmin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import standin.Console;

/**
 * Runs the stand-in server's console in-process, as a user would drive it: lines go in with
 * {@link #send}, and output lines are awaited with {@link #expect}. Only one server runs at a time.
 */
public final class ServerHarness implements AutoCloseable {

    private static final long EXPECT_MILLIS = 10_000;
    /** Server folders in the temporary directory, removed when the test JVM ends. */
    private static final Set<Path> TEMP_FOLDERS = new LinkedHashSet<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> TEMP_FOLDERS.forEach(ServerHarness::delete)));
    }

    private final Path folder;
    private final Console console;
    private final Thread mainThread;
    private final List<String> output = new ArrayList<>();
    /** Index of the first output line that a later expect may match. */
    private int cursor;
    private long sent;

    /** Starts a server in a fresh temporary folder; {@code args} as the console takes them. */
    public static ServerHarness start(String... args) throws IOException {
        return start(Files.createTempDirectory("authorityadmin-server"), args);
    }

    /** Starts a server in the given folder, e.g. the folder of a server that has stopped. */
    public static ServerHarness start(Path folder, String... args) {
        if (folder.startsWith(System.getProperty("java.io.tmpdir"))) {
            synchronized (TEMP_FOLDERS) {
                TEMP_FOLDERS.add(folder);
            }
        }
        return new ServerHarness(folder, args);
    }

    private ServerHarness(Path folder, String[] args) {
        this.folder = folder;
        String[] full = new String[args.length + 1];
        full[0] = folder.toString();
        System.arraycopy(args, 0, full, 1, args.length);
        console = new Console(this::record, full);
        mainThread = new Thread(() -> console.run(null), "Server thread");
        mainThread.start();
        try {
            if (!console.awaitStarted(60, TimeUnit.SECONDS)) Assertions.fail("the server did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private void record(String line) {
        System.out.println(line);
        synchronized (output) {
            output.add(line);
            output.notifyAll();
        }
    }

    /** Feeds one console line. */
    public void send(String line) {
        sent++;
        console.send(line);
    }

    /**
     * Waits up to 10 s for a new output line (printed after the previous expect's match) that
     * contains the text, and returns it.
     */
    public String expect(String text) {
        long deadline = System.currentTimeMillis() + EXPECT_MILLIS;
        synchronized (output) {
            while (true) {
                for (int i = cursor; i < output.size(); i++) {
                    if (output.get(i).contains(text)) {
                        cursor = i + 1;
                        return output.get(i);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return Assertions.fail("no output line containing \"" + text + "\"; new lines:\n" + recent());
                try {
                    output.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return Assertions.fail("interrupted while waiting for \"" + text + "\"");
                }
            }
        }
    }

    /** Lets the server run {@code ticks} ticks ({@code wait}) and asserts no new line contains the text. */
    public void expectNone(String text, int ticks) {
        send("wait " + ticks);
        long target = sent;
        long deadline = System.currentTimeMillis() + ticks * 50L + EXPECT_MILLIS;
        while (console.linesDone() < target) {
            if (System.currentTimeMillis() > deadline) Assertions.fail("the server did not finish \"wait " + ticks + "\"");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        synchronized (output) {
            for (int i = cursor; i < output.size(); i++) {
                if (output.get(i).contains(text)) Assertions.fail("unexpected line: " + output.get(i));
            }
        }
    }

    /** The enabled plug-in instance. */
    public AuthorityAdmin plugin() {
        return (AuthorityAdmin) console.plugin();
    }

    /** The server folder; the plug-in's data folder is {@code plugins/AuthorityAdmin} inside. */
    public Path folder() {
        return folder;
    }

    /** Sends {@code stop} and waits until the plug-in is disabled and the server has ended. */
    @Override
    public void close() {
        console.send("stop");
        try {
            mainThread.join(30_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mainThread.isAlive()) Assertions.fail("the server did not stop");
    }

    private String recent() {
        List<String> lines = output.subList(cursor, output.size());
        return String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size()));
    }

    private static void delete(Path root) {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
