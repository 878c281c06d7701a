/*
 * Drives a started server through console and player commands to check how warnings are counted,
 * the action the default config runs at three warnings, unwarn and clearwarns, and that
 * warn-actions is read from the live configuration. Lines prefixed with a player name are sent as
 * that player. Bare commands run from the console, which replies under "[console]" and is named
 * Console in the mute message. Each test closes the harness through try-with-resources, so the
 * server stops even when an expectation fails.
 */
package dev.draberia.authorityadmin.command;

import dev.draberia.authorityadmin.ServerHarness;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Warnings: counting, the warn actions of config.yml, and removing them. */
class WarnTest {

    @Test
    void warnActionRunsAtItsCountAndWarningsCanBeRemoved() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /warn Bob Spam");
            server.expect("[Alice] [Authority] Warned Bob. They now have 1 warning(s).");
            server.expect("[Bob] [Authority] You have been warned by Alice: Spam (warning #1)");
            server.send("warn Bob Spam again");
            server.expect("Warned Bob. They now have 2 warning(s).");
            // Two warnings have no mapped action, so no mute message may appear yet.
            server.expectNone("You have been muted", 5);
            // The default config maps 3 warnings to "tempmute {player} 1h Reached 3 warnings".
            server.send("warn Bob Third time");
            server.expect("Warned Bob. They now have 3 warning(s).");
            server.expect("[Bob] [Authority] You have been muted for 1h by Console. Reason: Reached 3 warnings");

            server.send("Alice: /unwarn Bob");
            // Without a count, unwarn removes a single warning, so 3 becomes 2.
            server.expect("[Alice] [Authority] Removed 1 warning(s) from Bob. Remaining: 2");
            server.send("clearwarns Bob");
            server.expect("[console] [Authority] Removed 2 warning(s) from Bob.");
            // Clearwarns left Bob with none, so asking to remove three reports that he has no
            // active warnings instead of giving a count.
            server.send("unwarn Bob 3");
            server.expect("[console] [Authority] Bob has no active warnings.");

            // The map is read as written: a count taken out of it runs nothing.
            server.send("unmute Bob");
            server.expect("[console] [Authority] Bob has been unmuted.");
            // Emptying warn-actions in memory, without any reload, is enough for the next warnings
            // to trigger nothing. The count starts again at one because cleared warnings no longer
            // count.
            server.plugin().getConfig().set("settings.warn-actions", Map.of());
            server.send("warn Bob One");
            server.send("warn Bob Two");
            server.send("warn Bob Three");
            server.expect("Warned Bob. They now have 3 warning(s).");
            server.expectNone("You have been muted", 5);
            // A warn without a reason is rejected with the usage line.
            server.send("warn Bob");
            server.expect("[console] /warn <player> <reason>");
        }
    }

    @Test
    void aPlayerWhoLeftCanBeWarned() throws Exception {
        // Bob joins and quits first, so the console warns a player who is no longer online.
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Bob");
            server.send("quit Bob");
            server.send("warn Bob Griefing");
            server.expect("[console] [Authority] Warned Bob. They now have 1 warning(s).");
        }
    }
}
