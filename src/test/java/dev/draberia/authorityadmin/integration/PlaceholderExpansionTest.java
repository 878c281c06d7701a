/*
 * Checks that each authorityadmin placeholder describes the player it is filled for. The papi
 * console line fills TEXT for one named player. The four known keys print booleans, while an
 * unknown key comes back as written. Bob is muted and frozen, Alice is vanished and Dave is
 * banned, and each reply shows only its own player's flags.
 */
package dev.draberia.authorityadmin.integration;

import dev.draberia.authorityadmin.ServerHarness;

import org.junit.jupiter.api.Test;

/** The %authorityadmin_...% placeholders, filled for different players. */
class PlaceholderExpansionTest {

    /**
     * Banned, muted, frozen and vanished are followed by one unknown key, which must be left as it
     * is.
     */
    private static final String TEXT =
            "%authorityadmin_banned% %authorityadmin_muted% %authorityadmin_frozen% %authorityadmin_vanished% %authorityadmin_other%";

    @Test
    void placeholdersDescribeThePlayerAskedAbout() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Dave");
            server.send("papi Bob " + TEXT);
            server.expect("[papi Bob] false false false false %authorityadmin_other%");

            server.send("Alice: /vanish");
            // Bob no longer seeing Alice confirms that the vanish took effect before the flags are
            // read.
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: false");
            server.send("mute Bob Spam");
            server.expect("Bob has been muted.");
            server.send("freeze Bob");
            server.expect("[Bob] [Authority] You have been frozen");
            server.send("ban Dave Griefing");
            // The kick shows the ban took effect, so Dave's placeholders are then read while he is
            // offline.
            server.expect("[kicked Dave]");

            server.send("papi Bob " + TEXT);
            server.expect("[papi Bob] false true true false %authorityadmin_other%");
            server.send("papi Alice " + TEXT);
            server.expect("[papi Alice] false false false true %authorityadmin_other%");
            server.send("papi Dave " + TEXT);
            server.expect("[papi Dave] true false false false %authorityadmin_other%");
        }
    }
}
