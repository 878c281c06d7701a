/*
 * Clicks through the main menu and the server menu as the operator Alice, checking chat replies,
 * the redrawn item listing, the effect on other players and the staff log. Carol holds the admin
 * and staff chat nodes and so counts as staff, while Bob holds neither. The main menu slots used
 * are 11 for the server menu, 13 online staff, 14 history, 15 staff log, 16 mining, 19 admin mode,
 * 20 vanish, 21 spectator, 23 staff chat and 45 reload. The server menu uses 36 to go back and 44
 * to close.
 */
package dev.draberia.authorityadmin.gui;

import static dev.draberia.authorityadmin.gui.EconomyGuiTest.slotOf;

import dev.draberia.authorityadmin.ServerHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The main menu and the server menu, each button clicked as a user would. */
class MenusTest {

    @Test
    void mainMenuButtonsToggleGlowPromptReloadAndOpenTheirScreens() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("perm Carol authorityadmin.admin true");
            server.send("perm Carol authorityadmin.staffchat true");
            server.send("Alice: /admin");

            // Toggles redraw the menu in place; their items glow while on.
            server.send("click Alice 19");
            server.expect("[Alice] [Authority] Admin mode enabled.");
            server.send("click Alice 20");
            server.expect("[Alice] [Authority] You are now vanished.");
            server.send("view Alice");
            // A '*' before the name marks a toggle that is on, and it is gone once the toggle is
            // off again.
            server.expect("19: BLAZE_ROD x1 * Admin Mode");
            server.expect("20: ENDER_EYE x1 * Vanish");
            server.send("sees Bob Alice");
            // Vanished Alice is hidden from Bob.
            server.expect("[sees Bob] Alice: false");
            // Both toggles are switched back off before spectator mode is tried.
            server.send("click Alice 20");
            server.send("click Alice 19");
            server.expect("[Alice] [Authority] Admin mode disabled.");
            server.send("view Alice");
            server.expect("19: BLAZE_ROD x1 Admin Mode");
            server.expect("20: ENDER_EYE x1 Vanish");

            // Spectator closes the menu once on, and glows when the menu is opened again.
            server.send("click Alice 21");
            server.expect("[Alice] [Authority] Spectator mode enabled.");
            server.send("view Alice");
            server.expect("[view Alice] no inventory open");
            server.send("Alice: /admin");
            server.send("view Alice");
            server.expect("21: ENDER_PEARL x1 * Spectator");
            server.send("click Alice 21");
            server.expect("[Alice] [Authority] Spectator mode disabled.");

            // Staff chat asks for one line in chat and sends it to staff, so Carol receives it and
            // Bob does not.
            server.send("click Alice 23");
            server.expect("[Alice] [Authority] Type your staff chat message");
            server.send("Alice: meeting at spawn");
            server.expect("[Carol] [Authority] [Staff] Alice: meeting at spawn");
            server.expectNone("[Bob] [Authority] [Staff]", 5);

            // Online staff lists holders of the admin node; a head opens their panel.
            server.send("Alice: /admin");
            server.send("click Alice 13");
            server.send("view Alice");
            server.expect("[view Alice] Online Staff");
            // Carol's head is found by her name and game mode, and clicking it opens her panel.
            server.send("click Alice " + slotOf(server, "Alice", "PLAYER_HEAD x1 * Carol | Gamemode: SURVIVAL"));
            server.send("view Alice");
            server.expect("[view Alice] Manage: Carol");

            server.send("Alice: /admin");
            server.send("click Alice 14");
            // History and mining each open a player list first, and Bob's entry opens his screen.
            server.send("click Alice " + slotOf(server, "Alice", "Bob | Click to view history."));
            server.send("view Alice");
            server.expect("[view Alice] History: Bob");
            server.send("Alice: /admin");
            server.send("click Alice 16");
            server.send("click Alice " + slotOf(server, "Alice", "Bob | Click to view mining activity."));
            server.send("view Alice");
            server.expect("[view Alice] ⛏ Mining: Bob");

            // Reload reads menus.yml again, logs RELOAD and rebuilds the menu from it.
            Path menus = server.folder().resolve("plugins/AuthorityAdmin/menus.yml");
            // The menu title is changed on disk, so the new title can only appear if reload reads
            // the file again.
            Files.writeString(menus, Files.readString(menus).replace("<dark_gray>Authority Admin", "<dark_gray>Staff Panel"));
            server.send("Alice: /admin");
            server.send("click Alice 45");
            server.expect("[Alice] [Authority] Configuration, messages and menus reloaded.");
            server.send("view Alice");
            server.expect("[view Alice] Staff Panel");
            server.send("click Alice 15");
            server.send("wait 10");
            server.send("view Alice");
            // The newest log entry, RELOAD, fills slot 0, and the earlier admin mode toggle is
            // listed as well.
            server.expect("0: COMPARATOR x1 RELOAD #");
            server.expect("BLAZE_ROD x1 ADMIN_MODE #");
            // Leaving the log and then the menu leaves Alice with no inventory open.
            server.send("click Alice 45");
            server.send("click Alice 49");
            server.send("view Alice");
            server.expect("[view Alice] no inventory open");
        }
    }

    @Test
    void serverMenuActionsChangeTheWorldReportCountsAndRefresh() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("tp Alice 40 60 40");
            // Two zombies and a creeper are the hostile mobs. With 2 cows, 3 items and 4 arrows
            // that makes 12 entities, or 14 with the two players.
            server.send("spawn ZOMBIE 2");
            server.send("spawn CREEPER 1");
            server.send("spawn COW 2");
            server.send("spawn ITEM 3");
            server.send("spawn ARROW 4");
            server.send("Alice: /admin");
            // The first click opens the server menu, and the second, on the server menu's slot 11,
            // sets the time.
            server.send("click Alice 11");
            server.send("click Alice 11");
            server.expect("[Alice] [Authority] Time set to Noon.");
            server.send("click Alice 16");
            server.expect("[Alice] [Authority] Weather set to Thunder.");
            server.send("view Alice");
            // Noon shows as 6000 ticks, and the thunder set through slot 16 appears in the same
            // status line.
            server.expect("Time: Day (6000 ticks) | Weather: Thunder | Entities: 14 | Loaded chunks: 2");

            server.send("click Alice 19");
            // Slots 19 to 22 remove the hostile mobs, the remaining mobs, the ground items and the
            // arrows, matching the counts spawned above.
            server.expect("[Alice] [Authority] Killed 3 hostile mob(s).");
            server.send("click Alice 20");
            server.expect("[Alice] [Authority] Killed 2 mob(s).");
            server.send("click Alice 21");
            server.expect("[Alice] [Authority] Removed 3 ground item(s).");
            server.send("click Alice 22");
            server.expect("[Alice] [Authority] Removed 4 arrow(s).");
            server.send("click Alice 24");
            // Teleporting players to Alice moves Bob, the only other player online.
            server.expect("[Alice] [Authority] Teleported 1 player(s) to you.");
            server.send("status Bob");
            server.expect("[status Bob] location: world 40.0 60.0 40.0");
            server.send("view Alice");
            // Only the two players are left as entities.
            server.expect("Entities: 2 | Loaded chunks: 1");

            server.send("click Alice 25");
            server.expect("[Alice] [Authority] Type the message to broadcast");
            server.send("Alice: <red>Restart in 5 minutes");
            // Bob receives the text without the <red> tag.
            server.expect("[Bob] Restart in 5 minutes");
            server.expect("[Alice] [Authority] Broadcast sent.");
            server.send("Alice: /admin");
            server.send("click Alice 11");
            // Slot 26 prompts for a console command. The reply, typed without a slash, runs as the
            // console, and both Alice and the console see the result.
            server.send("click Alice 26");
            server.send("Alice: warn Bob Spamming");
            server.expect("[Alice] [Authority] Ran /warn Bob Spamming as the console.");
            server.expect("[console] [Authority] Warned Bob.");

            server.send("Alice: /admin");
            server.send("click Alice 11");
            // Slot 36 goes back to the main menu.
            server.send("click Alice 36");
            server.send("view Alice");
            server.expect("[view Alice] Authority Admin");
            server.send("click Alice 15");
            server.send("wait 10");
            server.send("view Alice");
            // The console command, the broadcast, the teleport and the entity clears above all
            // appear in the staff log.
            server.expect("CONSOLE_CMD");
            server.expect("BROADCAST");
            server.expect("TELEPORT");
            server.expect("Removed 4 arrow(s) in world");
            server.send("Alice: /admin");
            server.send("click Alice 11");
            // Slot 44 closes the server menu.
            server.send("click Alice 44");
            server.send("view Alice");
            server.expect("[view Alice] no inventory open");
        }
    }
}
