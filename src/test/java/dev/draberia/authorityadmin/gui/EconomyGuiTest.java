/*
 * Walks an operator through the admin menu to a player's economy screen and changes the balance
 * through chat prompts. Each step checks the result message, the balance on the head in slot 4 and
 * the staff log. Buttons whose slot depends on the menu layout are found by text with slotOf,
 * which reads the harness's "view" listing. Fixed buttons are clicked by number: 11 gives, 13 sets
 * and 15 takes. The last test starts the server without an economy to check that the player panel
 * then offers no way into the screen.
 */
package dev.draberia.authorityadmin.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.draberia.authorityadmin.ServerHarness;

import org.junit.jupiter.api.Test;

/** The economy screen: balances changed through chat prompts, and the screen's absence without an economy. */
class EconomyGuiTest {

    /** Sends {@code view} and returns the slot of the first line containing the text. */
    static int slotOf(ServerHarness server, String viewer, String text) {
        server.send("view " + viewer);
        String line = server.expect(text);
        // A listing line looks like "[view Alice] 4: PLAYER_HEAD x1 Bob | ...", and the slot is
        // the text between the first "] " and the next colon, here 4.
        return Integer.parseInt(line.substring(line.indexOf("] ") + 2, line.indexOf(':', line.indexOf("] "))));
    }

    /** Opens the economy screen for the target from the main menu's economy list. */
    private static void openEconomy(ServerHarness server, String staff, String target) {
        server.send(staff + ": /admin");
        // The economy button is matched by its provider line, then Bob's head in the player list
        // opens his screen.
        server.send("click " + staff + " " + slotOf(server, staff, " Economy | Provider"));
        server.send("click " + staff + " " + slotOf(server, staff, "PLAYER_HEAD x1 " + target + " |"));
        server.send("view " + staff);
        server.expect("[view " + staff + "] Economy: " + target);
    }

    private static void expectBalance(ServerHarness server, String staff, String balance) {
        server.send("view " + staff);
        server.expect("4: PLAYER_HEAD x1 Bob | Balance: " + balance);
    }

    @Test
    void giveTakeAndSetThroughPromptsShowTheNewBalance() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            openEconomy(server, "Alice", "Bob");
            expectBalance(server, "Alice", "$0.00");

            server.send("click Alice 11");
            server.expect("[Alice] [Authority] Type the amount to give");
            server.send("Alice: 100");
            server.expect("Gave $100.00 to Bob. New balance: $100.00.");
            expectBalance(server, "Alice", "$100.00");

            server.send("click Alice 15");
            server.send("Alice: 30.5");
            // Taking 30.5 from 100 leaves 69.50, shown with two decimals.
            server.expect("Took $30.50 from Bob. New balance: $69.50.");
            expectBalance(server, "Alice", "$69.50");

            server.send("click Alice 13");
            server.send("Alice: 12");
            // Set replaces the balance instead of adding to it.
            server.expect("Set Bob's balance to $12.00.");
            expectBalance(server, "Alice", "$12.00");

            server.send("Alice: /stafflog");
            server.send("wait 20");
            server.send("view Alice");
            server.expect("ECONOMY #3 | Staff: Alice | Target: Bob");
        }
    }

    @Test
    void badAmountsAndMissingPermissionLeaveTheBalance() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("perm Carol authorityadmin.admin true");
            openEconomy(server, "Alice", "Bob");

            // Text, a negative number, zero and NaN are each rejected with the same message. The
            // give button is clicked every round because each prompt takes one reply.
            for (String bad : new String[] {"abc", "-5", "0", "NaN"}) {
                server.send("click Alice 11");
                server.send("Alice: " + bad);
                server.expect("'" + bad + "' is not a valid amount.");
            }
            server.send("click Alice 15");
            server.send("Alice: 5");
            // Taking 5 from an empty balance fails with the economy's reason and changes nothing.
            server.expect("Could not change Bob's balance: Insufficient funds");
            expectBalance(server, "Alice", "$0.00");

            // The economy list does not ask for the economy node; the buttons do.
            openEconomy(server, "Carol", "Bob");
            server.send("click Carol 11");
            server.expect("[Carol] [Authority] You do not have permission to do that.");
        }
    }

    @Test
    void withoutAnEconomyThePanelOffersNoEconomyButton() throws Exception {
        try (ServerHarness server = ServerHarness.start("--no-economy")) {
            assertFalse(server.plugin().getEconomyManager().isEnabled());
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /admin");
            server.send("click Alice " + slotOf(server, "Alice", " Player Management |"));
            server.send("click Alice " + slotOf(server, "Alice", "PLAYER_HEAD x1 Bob |"));
            server.send("view Alice");
            // Slot 28 holds a filler pane where the economy button would be, and clicking it
            // leaves the Manage screen open.
            server.expect("28: GRAY_STAINED_GLASS_PANE");
            server.send("click Alice 28");
            server.send("view Alice");
            server.expect("[view Alice] Manage: Bob");
        }
    }
}
