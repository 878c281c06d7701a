/*
 * Opens the give-item menu from Bob's player panel through slot 32 and checks that clicked items
 * land in his inventory as one stack each: 64 diamonds and then 16 ender pearls, filling from slot
 * 0. It then checks that a nearly full inventory takes only what fits and that a full or offline
 * target is reported. Slot 27 should return to the panel, and the gifts should be logged as
 * GIVE_ITEM.
 */
package dev.draberia.authorityadmin.gui;

import static dev.draberia.authorityadmin.gui.EconomyGuiTest.slotOf;

import dev.draberia.authorityadmin.ServerHarness;

import org.junit.jupiter.api.Test;

/** The give-item menu, opened from a player's panel. */
class GiveItemGuiTest {

    @Test
    void clickedItemsGoToTheTargetUntilFullOrOffline() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /admin");
            server.send("click Alice " + slotOf(server, "Alice", " Player Management |"));
            server.send("click Alice " + slotOf(server, "Alice", "PLAYER_HEAD x1 Bob |"));
            server.send("click Alice 32");
            server.send("view Alice");
            server.expect("[view Alice] Give Item: Bob");

            server.send("click Alice " + slotOf(server, "Alice", "DIAMOND x1 Diamond |"));
            server.expect("[Alice] [Authority] Gave 64x diamond to Bob.");
            server.send("click Alice " + slotOf(server, "Alice", "ENDER_PEARL x1 Ender Pearl |"));
            server.expect("[Alice] [Authority] Gave 16x ender pearl to Bob.");
            server.send("inv Bob");
            server.expect("[inv Bob] 0: DIAMOND x64");
            server.expect("[inv Bob] 1: ENDER_PEARL x16");

            // Only what fits is given.
            server.send("give Bob BREAD 24");
            // Slots 0 and 1 are taken, 24 bread goes into slot 2, and 2112 stone fills 33 stacks
            // of 64. Together they take all 36 slots, so the bread stack's free 40 is the only
            // room left.
            server.send("give Bob STONE 2112");
            server.send("click Alice " + slotOf(server, "Alice", "BREAD x1 Bread |"));
            server.expect("[Alice] [Authority] Gave 40x bread to Bob.");
            server.send("click Alice " + slotOf(server, "Alice", "BREAD x1 Bread |"));
            server.expect("[Alice] [Authority] Bob's inventory is full.");

            // The menu stays open after Bob quits, and a click then reports him as not found.
            server.send("quit Bob");
            server.send("click Alice " + slotOf(server, "Alice", "TORCH x1 Torch |"));
            server.expect("[Alice] [Authority] Player Bob was not found.");

            server.send("click Alice 27");
            server.send("view Alice");
            server.expect("[view Alice] Manage: Bob");
            server.send("Alice: /stafflog");
            server.send("wait 20");
            server.send("view Alice");
            server.expect("GIVE_ITEM #3 | Staff: Alice | Target: Bob");
        }
    }
}
