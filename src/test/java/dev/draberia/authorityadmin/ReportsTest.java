package dev.draberia.authorityadmin;

import org.junit.jupiter.api.Test;

/** Player reports and the staff log, driven through the console. */
class ReportsTest {

    @Test
    void reportIsStoredToldToStaffAndHandledFromTheList() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("Bob: /report Carol griefed my house");
            server.expect("[Bob] [Authority] Report #1 against Carol sent.");
            server.expect("[Alice] [Authority] [Report #1] Bob reported Carol: griefed my house");
            server.send("Carol: /report Bob flying");
            server.expect("[Alice] [Authority] [Report #2] Carol reported Bob: flying");
            server.expectNone("[Carol] [Authority] [Report #", 5);

            server.send("Alice: /reports");
            server.send("wait 10");
            server.send("view Alice");
            // Newest first.
            server.expect("[view Alice] 0: WRITABLE_BOOK x1 #2 Bob | Reporter: Carol | Reason: flying");
            server.expect("[view Alice] 1: WRITABLE_BOOK x1 #1 Carol | Reporter: Bob | Reason: griefed my house");

            // Detail view: close #1, which leaves the open-only list.
            server.send("click Alice 1");
            server.send("view Alice");
            server.expect("[view Alice] Report #1");
            server.send("click Alice 15");
            server.expect("[Alice] [Authority] Report #1 closed.");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("[view Alice] 0: WRITABLE_BOOK x1 #2 Bob");
            server.expectNone("#1 Carol", 5);

            // Errors: missing reason, unknown player, oneself.
            server.send("Bob: /report Carol");
            server.expect("[Bob] /report <player> <reason>");
            server.send("Bob: /report Nobody spam");
            server.expect("[Bob] [Authority] Player Nobody was not found.");
            server.send("Bob: /report Bob testing");
            server.expect("[Bob] [Authority] You cannot report yourself.");
            server.send("Bob: /reports");
            server.expect("[Bob] You do not have permission");
        }
    }

    @Test
    void staffLogListsActionsAndFiltersByStaffMember() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Dave op");
            server.send("join Bob");
            server.send("Alice: /freeze Bob");
            server.send("Dave: /vanish");
            server.send("Dave: /adminmode");
            server.send("wait 10");

            server.send("Alice: /stafflog");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("[view Alice] Staff Audit Log");
            server.expect("ADMIN_MODE #3 | Staff: Dave");
            server.expect("VANISH #2 | Staff: Dave");
            server.expect("FREEZE #1 | Staff: Alice | Target: Bob");

            server.send("Alice: /stafflog Dave");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("[view Alice] Audit Log: Dave");
            server.expect("Page 1/1 | Total entries: 2");
            server.expectNone("Staff: Alice", 5);

            server.send("Bob: /stafflog");
            server.expect("[Bob] You do not have permission");
        }
    }
}
