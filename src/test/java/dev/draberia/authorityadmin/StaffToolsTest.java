package dev.draberia.authorityadmin;

import org.junit.jupiter.api.Test;

/** Freeze, vanish, staff chat and spectator mode, driven through the console. */
class StaffToolsTest {

    @Test
    void frozenPlayerCannotLeaveTheBlockUntilUnfrozenOrRejoined() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("Alice: /freeze Bob");
            server.expect("[Bob] [Authority] You have been frozen by staff.");
            server.expect("[Alice] [Authority] Bob has been frozen.");

            server.send("move Bob 5 60 5");
            server.send("move Bob 0.9 60 0.2");   // same block: looking around and shifting is fine
            server.send("move Carol 5 60 5");
            server.send("status Bob");
            server.expect("[status Bob] location: world 0.9 60.0 0.2");
            server.send("status Carol");
            server.expect("[status Carol] location: world 5.0 60.0 5.0");

            server.send("Alice: /freeze Bob");
            server.expect("[Alice] [Authority] Bob has been unfrozen.");
            server.send("move Bob 5 60 5");
            server.send("status Bob");
            server.expect("[status Bob] location: world 5.0 60.0 5.0");

            // Quitting clears the freeze.
            server.send("Alice: /freeze Carol");
            server.expect("Carol has been frozen.");
            server.send("quit Carol");
            server.send("join Carol");
            server.send("move Carol 9 60 9");
            server.send("status Carol");
            server.expect("[status Carol] location: world 9.0 60.0 9.0");
        }
    }

    @Test
    void vanishedPlayerIsHiddenFromPlayersWithoutTheSeePermission() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Dave");
            server.send("perm Dave authorityadmin.vanish.see true");
            server.send("Alice: /vanish");
            server.expect("[Alice] [Authority] You are now vanished.");
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: false");
            server.send("sees Dave Alice");
            server.expect("[sees Dave] Alice: true");
            server.send("join Carol");
            server.send("sees Carol Alice");
            server.expect("[sees Carol] Alice: false");
            server.send("quit Alice");
            server.send("join Eve");
            server.send("join Alice op");
            server.send("sees Eve Alice");
            server.expect("[sees Eve] Alice: false");

            server.send("Alice: /vanish");
            server.expect("[Alice] [Authority] You are now visible again.");
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: true");
            server.send("sees Carol Alice");
            server.expect("[sees Carol] Alice: true");
        }
    }

    @Test
    void staffChatReachesOnlyHoldersOfThePermission() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Dave");
            server.send("perm Dave authorityadmin.staffchat true");
            server.send("Dave: /sc meeting at spawn");
            server.expect("[Alice] [Authority] [Staff] Dave: meeting at spawn");
            server.expect("[Dave] [Authority] [Staff] Dave: meeting at spawn");
            server.send("sc restart in five");
            server.expect("[Alice] [Authority] [Staff] Console: restart in five");
            server.expect("[Dave] [Authority] [Staff] Console: restart in five");
            server.expectNone("[Bob] [Authority] [Staff]", 5);

            server.send("Bob: /sc let me in");
            server.expect("[Bob] You do not have permission");
            server.send("Dave: /sc");
            server.expect("[Dave] /sc <message>");
            server.expectNone("[Staff] Dave: let me in", 5);
        }
    }

    @Test
    void spectatorModeTogglesAndIsRestoredOnRejoin() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /spectator");
            server.expect("[Alice] [Authority] Spectator mode enabled.");
            server.send("status Alice");
            server.expect("[status Alice] game mode: ADVENTURE");
            server.expect("[status Alice] flight: allowed true, flying true");
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: false");
            server.send("inv Alice");
            server.expect("[inv Alice] 8: BARRIER x1 * ✖ Exit Admin Mode");

            server.send("tp Alice 30 80 30");
            server.send("Alice: /spectator");
            server.expect("[Alice] [Authority] Spectator mode disabled.");
            server.send("status Alice");
            server.expect("[status Alice] location: world 0.5 60.0 0.5");
            server.expect("[status Alice] game mode: SURVIVAL");
            server.expect("[status Alice] flight: allowed false, flying false");
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: true");

            // Quitting while spectating: the saved state is applied on the next join, so the
            // following toggle starts spectating again.
            server.send("Alice: /spectator");
            server.expect("Spectator mode enabled.");
            server.send("quit Alice");
            server.send("join Alice op");
            server.expect("[Alice] [Authority] You left while spectating");
            server.send("status Alice");
            server.expect("[status Alice] game mode: SURVIVAL");
            server.send("Alice: /spectator");
            server.expect("[Alice] [Authority] Spectator mode enabled.");
        }
    }

    @Test
    void commandsRefuseBadInput() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /freeze");
            server.expect("[Alice] /freeze <player>");
            server.send("Alice: /freeze Nobody");
            server.expect("[Alice] [Authority] Player Nobody was not found.");
            server.send("Bob: /freeze Alice");
            server.expect("[Bob] You do not have permission");
            server.send("Bob: /vanish");
            server.expect("[Bob] You do not have permission");
            server.send("vanish");
            server.expect("[console] [Authority] Only players can use this command.");
            server.send("spectator");
            server.expect("[console] [Authority] Only players can use this command.");
            server.send("adminmode");
            server.expect("[console] [Authority] Only players can use this command.");
            server.send("Bob: /adminmode");
            server.expect("[Bob] You do not have permission");
        }
    }
}
