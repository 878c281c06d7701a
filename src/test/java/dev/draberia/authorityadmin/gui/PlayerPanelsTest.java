/*
 * Drives a player's management panel end to end on a console-scripted server. Each test starts a
 * ServerHarness, joins players, and sends click and view lines whose echoed replies are matched
 * with expect. openPanel is the shared way in: it goes from /admin to the player list and then
 * clicks the target's head, looking up its slot by the head's text. onMain makes changes that no
 * console line offers. Every slot number means the button of whatever screen the earlier clicks
 * left open, so the order of steps within a test matters.
 */
package dev.draberia.authorityadmin.gui;

import static dev.draberia.authorityadmin.gui.EconomyGuiTest.slotOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.ServerHarness;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** A player's panel and the screens it opens, used on the target through the console. */
class PlayerPanelsTest {

    /** Opens the panel of the target from the main menu's player list. */
    private static void openPanel(ServerHarness server, String staff, String target) {
        // Slot 10 of the main menu opens the online player list, so this click depends on the menu
        // opened by the line before.
        server.send(staff + ": /admin");
        server.send("click " + staff + " 10");
        // The slot is looked up from the head's view text rather than fixed, so the head is found
        // wherever the list places the target.
        server.send("click " + staff + " " + slotOf(server, staff, "PLAYER_HEAD x1 " + target + " | Click to manage."));
    }

    /** Changes a player on the main thread, for what no console line does (armour, ender chest, damage). */
    private static void onMain(ServerHarness server, String name, Consumer<Player> change) {
        // The lines sent before must have run, so the player has joined.
        server.send("status " + name);
        // Matching the status reply shows that the queued join lines have run before the plugin's
        // server is asked for the player.
        server.expect("[status " + name + "] op:");
        AuthorityAdmin plugin = server.plugin();
        // Bukkit player state is changed only from the main thread, so the change is queued with
        // runTask; getPlayer(name) is resolved inside the task, once the player is known to have
        // joined.
        plugin.getServer().getScheduler().runTask(plugin, () -> change.accept(plugin.getServer().getPlayer(name)));
        // The wait gives the queued task time to run before later lines depend on its effect.
        server.send("wait 2");
    }

    @Test
    void panelButtonsActOnTheTargetAndRedraw() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("tp Bob 10 60 10");
            server.send("warn Bob Spam");
            server.expect("Warned Bob. They now have 1 warning(s).");
            server.send("warn Bob Caps");
            server.expect("Warned Bob. They now have 2 warning(s).");
            server.send("mute Bob Toxic");
            server.send("ban Carol Griefing");
            // Health 6 and food 4 sit below the 20 and 20 that the heal button is later checked to
            // restore.
            onMain(server, "Bob", bob -> {
                bob.setHealth(6);
                bob.setFoodLevel(4);
            });
            openPanel(server, "Alice", "Bob");

            // Slot 23 toggles freeze; after the first click the redrawn button is packed ice
            // labelled Unfreeze, and a second click reverses it.
            server.send("click Alice 23");
            server.expect("[Alice] [Authority] Bob has been frozen.");
            server.send("view Alice");
            server.expect("23: PACKED_ICE x1 Unfreeze");
            server.send("click Alice 23");
            server.expect("[Alice] [Authority] Bob has been unfrozen.");
            server.send("click Alice 24");
            server.expect("[Alice] [Authority] Bob has been healed and fed.");
            server.send("status Bob");
            server.expect("[status Bob] health: 20.0, food: 20");
            // Slot 31 toggles flight, and the status line shows that both allowed and flying were
            // set.
            server.send("click Alice 31");
            server.expect("[Alice] [Authority] Flight enabled for Bob.");
            server.send("status Bob");
            server.expect("[status Bob] flight: allowed true, flying true");
            server.send("view Alice");
            server.expect("31: FEATHER x1 Fly: ON");
            server.send("click Alice 31");
            server.expect("[Alice] [Authority] Flight disabled for Bob.");

            // Unmute says nothing when the mute is already gone; the warning clicks below redraw.
            server.send("unmute Bob");
            server.expect("[console] [Authority] Bob has been unmuted.");
            // Slot 34 is the unmute button; Bob was already unmuted from the console, so no reply
            // to Alice is expected.
            server.send("click Alice 34");
            server.expectNone("[Alice] [Authority] Bob has been unmuted.", 5);
            server.send("mute Bob Toxic");
            server.expect("[console] [Authority] Bob has been muted.");

            // Left-click removes the newest warning, right-click all that are left.
            server.send("click Alice 40");
            // Two warnings minus the newest leaves one; the right click on the same slot then
            // removes the last.
            server.expect("[Alice] [Authority] Removed 1 warning(s) from Bob. Remaining: 1");
            server.send("wait 5");
            server.send("click Alice 40 right");
            server.expect("[Alice] [Authority] Removed 1 warning(s) from Bob. Remaining: 0");
            server.send("wait 5");
            server.send("view Alice");
            // With no warnings left, the button is redrawn as gray dye.
            server.expect("40: GRAY_DYE x1 Remove Warnings | Active warnings: none");
            server.send("click Alice 34");
            server.expect("[Alice] [Authority] Bob has been unmuted.");
            // Bob's chat reaching Alice shows that the mute is really lifted, not just the button.
            server.send("Bob: free at last");
            server.expect("[Alice] <Bob> free at last");

            // Slot 21 opens the stats screen; the record counts punishments ever issued, so both
            // warnings and both mutes still show after they were removed.
            server.send("click Alice 21");
            server.send("wait 5");
            server.send("view Alice");
            server.expect("[view Alice] Stats: Bob");
            server.expect("4: PLAYER_HEAD x1 Bob | Status: Online | First Played: ");
            server.expect("20: BOOK x1 Punishment Record | Total Bans: 0 | Total Mutes: 2 | Total Warns: 2");
            server.expect("24: SHIELD x1 Current Status | Banned: No | Muted: No");
            // Slot 20 opens history, slot 45 returns to the panel, and slot 38 opens the mining
            // screen.
            server.send("click Alice 20");
            server.send("view Alice");
            server.expect("[view Alice] History: Bob");
            server.send("click Alice 45");
            server.send("click Alice 38");
            server.send("view Alice");
            server.expect("[view Alice] ⛏ Mining: Bob");
            server.send("click Alice 45");

            // Slot 30 brings Bob to Alice at her position, 0.5 60.0 0.5; Bob is then moved away
            // again, so slot 29, which teleports Alice to him, lands her at 10 60 10.
            server.send("click Alice 30");
            server.expect("[Alice] [Authority] Brought Bob to you.");
            server.send("status Bob");
            server.expect("[status Bob] location: world 0.5 60.0 0.5");
            server.send("tp Bob 10 60 10");
            server.send("click Alice 29");
            server.expect("[Alice] [Authority] Teleported to Bob.");
            server.send("status Alice");
            server.expect("[status Alice] location: world 10.0 60.0 10.0");

            // A banned player who left has a panel with an Unban button.
            server.send("Alice: /history Carol");
            server.send("wait 5");
            server.send("click Alice 45");
            server.send("view Alice");
            server.expect("4: PLAYER_HEAD x1 Carol | Status: Offline | Ban: Banned (Permanent)");
            server.send("click Alice 33");
            server.expect("[Alice] [Authority] Carol has been unbanned.");
            server.send("view Alice");
            // Once she is unbanned, slot 33 holds only a filler pane.
            server.expect("33: GRAY_STAINED_GLASS_PANE");
            // Slot 49 closes the panel, leaving no inventory open.
            server.send("click Alice 49");
            server.send("view Alice");
            server.expect("[view Alice] no inventory open");

            // The newest unmute in the staff log is the panel's.
            server.send("Alice: /stafflog");
            server.send("wait 5");
            server.send("view Alice");
            // expect returns the matched line, so the staff and target are checked on that same
            // entry.
            String unmuted = server.expect("Unmuted");
            assertTrue(unmuted.contains("Staff: Alice | Target: Bob"), unmuted);
        }
    }

    @Test
    void inventoryAndEnderChestScreensChangeTheTargetsItems() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("give Bob DIAMOND 5");
            server.send("give Bob STONE 10");
            server.send("give Alice GOLD_INGOT 3");
            onMain(server, "Bob", bob -> {
                // setArmorContents takes boots, leggings, chestplate and helmet in that order, so
                // Bob wears boots and a golden chestplate and nothing else.
                bob.getInventory().setArmorContents(new ItemStack[] {
                        new ItemStack(Material.LEATHER_BOOTS, 1), null, new ItemStack(Material.GOLDEN_CHESTPLATE, 1), null});
                bob.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD, 1));
                bob.getEnderChest().setItem(0, new ItemStack(Material.EMERALD, 4));
                bob.getEnderChest().setItem(1, new ItemStack(Material.COAL, 8));
                bob.getEnderChest().setItem(2, new ItemStack(Material.DIRT, 2));
            });
            openPanel(server, "Alice", "Bob");
            server.send("click Alice 19");
            server.send("view Alice");
            server.expect("[view Alice] Inventory: Bob");
            server.expect("9: DIAMOND x5");
            server.expect("10: STONE x10");
            // The chestplate shows at 46, the boots at 48 and the off hand at 50.
            server.expect("46: GOLDEN_CHESTPLATE x1");
            server.expect("48: LEATHER_BOOTS x1");
            server.expect("50: SHIELD x1");

            // A left click moves the whole stack to Alice, a right click deletes it, and a shift
            // click on empty slot 11 gives Alice's three gold ingots to Bob.
            server.send("click Alice 9");
            server.expect("[Alice] [Authority] Took diamond from Bob.");
            server.send("click Alice 10 right");
            server.expect("[Alice] [Authority] Deleted stone from Bob.");
            server.send("click Alice 11 shift");
            server.expect("[Alice] [Authority] Gave 3x gold ingot to Bob.");
            server.send("click Alice 46");
            server.send("click Alice 50");
            // Alice's gold left her slot 0, so the chestplate filled that freed slot ahead of the
            // diamond in slot 1, and the shield went to slot 2.
            server.send("inv Bob");
            server.expect("[inv Bob] 2: GOLD_INGOT x3");
            server.expect("[inv Bob] boots: LEATHER_BOOTS x1");
            server.send("inv Alice");
            server.expect("[inv Alice] 0: GOLDEN_CHESTPLATE x1");
            server.expect("[inv Alice] 1: DIAMOND x5");
            server.expect("[inv Alice] 2: SHIELD x1");

            // Slot 52 opens the ender chest screen, which also starts its items at slot 9.
            server.send("click Alice 52");
            server.send("view Alice");
            server.expect("[view Alice] Enderchest: Bob");
            server.expect("9: EMERALD x4");
            server.send("click Alice 9");
            server.expect("[Alice] [Authority] Took emerald from Bob.");
            server.send("click Alice 10 right");
            server.expect("[Alice] [Authority] Deleted coal from Bob.");
            server.send("inv Bob");
            server.expect("[inv Bob] ender 2: DIRT x2");
            // Slot 51 clears the ender chest, so the dirt left in its slot 2 goes as well.
            server.send("click Alice 51");
            server.expect("[Alice] [Authority] Cleared Bob's ender chest.");
            server.send("inv Alice");
            // The emerald joins Alice after her three items.
            server.expect("[inv Alice] 3: EMERALD x4");
            server.send("inv Bob");
            server.expectNone("[inv Bob] ender", 5);

            // After slot 45, slot 51 clears Bob's whole inventory instead.
            server.send("click Alice 45");
            server.send("click Alice 51");
            server.expect("[Alice] [Authority] Cleared Bob's inventory.");
            server.send("inv Bob");
            server.expectNone("GOLD_INGOT", 5);

            // With room for only part of a stack, nothing is taken, so nothing is copied.
            server.send("give Alice DIRT 2044");
            server.send("give Bob DIRT 10");
            onMain(server, "Bob", bob -> {
                bob.getInventory().setItemInOffHand(new ItemStack(Material.DIRT, 10));
                bob.getEnderChest().setItem(0, new ItemStack(Material.DIRT, 10));
            });
            // The clicks are slot 9 of the inventory, 50 for the off hand, 52 to open the ender
            // chest and then its slot 9; three are refused because 52 only changes the screen.
            for (int slot : new int[] {9, 50, 52, 9}) server.send("click Alice " + slot);
            for (int i = 0; i < 3; i++) server.expect("[Alice] [Authority] Your inventory is full.");
            server.send("inv Alice");
            // Slot 35 still holding 60 dirt shows that no part of a stack was moved.
            server.expect("[inv Alice] 35: DIRT x60");
            server.send("inv Bob");
            server.expect("[inv Bob] 0: DIRT x10");
            server.expect("[inv Bob] off hand: DIRT x10");
            server.expect("[inv Bob] ender 0: DIRT x10");
        }
    }

    @Test
    void potionEffectsAreAppliedWithTheChosenDurationAndLevelAndRemoved() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            openPanel(server, "Alice", "Bob");
            server.send("click Alice 22");
            server.send("click Alice 47");
            server.send("click Alice 50");
            server.send("click Alice 9");
            server.expect("[Alice] [Authority] Applied Speed 2 for 330 to Bob.");
            // Slot 52 picks a permanent duration, applied here to Strength; Speed's 6600 ticks are
            // the 330 seconds chosen, at 20 ticks a second.
            server.send("click Alice 52");
            server.send("click Alice 13");
            server.expect("[Alice] [Authority] Applied Strength 2 for ∞ to Bob.");
            server.send("status Bob");
            server.expect("[status Bob] effects: SPEED level 2 for 6600 ticks, STRENGTH level 2 for 1073741823 ticks");
            server.send("view Alice");
            server.expect("9: SUGAR x1 Speed (Active)");
            server.expect("46: CLOCK x1 Duration: ∞ Permanent");

            // A right click on an active effect removes only that one; slot 44 clears the rest,
            // and slot 51 returns to the panel.
            server.send("click Alice 9 right");
            server.expect("[Alice] [Authority] Removed Speed from Bob.");
            server.send("click Alice 44");
            server.expect("[Alice] [Authority] Cleared all effects from Bob.");
            server.send("status Bob");
            server.expect("[status Bob] effects: none");
            server.send("click Alice 51");
            server.send("view Alice");
            server.expect("[view Alice] Manage: Bob");
        }
    }

    @Test
    void listsPageThroughMoreThanOnePage() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            for (int i = 1; i <= 46; i++) server.send("join S" + i + " op");
            server.send("Alice: /admin");
            server.send("click Alice 10");
            server.send("view Alice");
            server.expect("49: PAPER x1 Page 1/2 | Players online: 47");
            // Slot 50 goes to the next page and slot 48 goes back.
            server.send("click Alice 50");
            server.send("view Alice");
            server.expect("0: PLAYER_HEAD x1 S45 |");
            server.expect("49: PAPER x1 Page 2/2");
            server.send("click Alice 48");
            server.send("view Alice");
            server.expect("0: PLAYER_HEAD x1 Alice |");

            // From the main menu, slot 13 opens the online staff list, which pages the same 47 ops
            // and marks each head with a star.
            server.send("click Alice 45");
            server.send("click Alice 13");
            server.send("click Alice 50");
            server.send("view Alice");
            server.expect("0: PLAYER_HEAD x1 * S45 |");
            server.expect("49: GOLDEN_CHESTPLATE x1 Online Staff: 47 | Page 2/2");

            // 46 entries in the staff log make a second page of one.
            server.send("click Alice 45");
            server.send("click Alice 11");
            for (int i = 0; i < 46; i++) server.send("click Alice 10");
            server.send("Alice: /stafflog");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("49: PAPER x1 Page 1/2 | Total entries: 46");
            server.send("click Alice 50");
            server.send("wait 10");
            server.send("view Alice");
            server.expect("0: CLOCK x1 WORLD #1 |");
            server.expect("49: PAPER x1 Page 2/2");
        }
    }

    @Test
    void offlineTargetsMissingPermissionsAndBadInputAreRefused() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("perm Carol authorityadmin.admin true");
            server.send("warn Bob Spam");
            server.expect("Warned Bob.");

            // Carol may open the panel but holds none of the nodes its screens ask for.
            openPanel(server, "Carol", "Bob");
            for (int slot : new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 22, 32, 38, 40}) {
                server.send("click Carol " + slot);
                server.expect("[Carol] [Authority] You do not have permission to do that.");
            }
            // Slot 28 is not refused and leaves the panel open.
            server.send("click Carol 28");
            server.send("view Carol");
            server.expect("[view Carol] Manage: Bob");

            openPanel(server, "Alice", "Bob");
            // Slot 11 asks in chat for a duration and a reason; soon is not a duration.
            server.send("click Alice 11");
            server.send("Alice: soon Hacking");
            server.expect("[Alice] [Authority] Invalid duration.");
            openPanel(server, "Alice", "Bob");
            // Typing cancel at the slot 16 prompt ends it with neither a kick nor a new warning.
            server.send("click Alice 16");
            server.send("Alice: cancel");
            server.expect("[Alice] [Authority] Cancelled.");
            server.expectNone("[kicked Bob]", 5);
            server.expectNone("Warned Bob", 1);

            // The panel, reopened from the potion screen after Bob left, refuses what needs him online.
            openPanel(server, "Alice", "Bob");
            server.send("click Alice 22");
            // Bob leaves while the potion screen is open; slot 51 returns to a panel redrawn as
            // offline, where each button that acts on him in the world reports him not found.
            server.send("quit Bob");
            server.send("click Alice 51");
            server.send("view Alice");
            server.expect("4: PLAYER_HEAD x1 Bob | Status: Offline");
            for (int slot : new int[] {19, 24, 29, 30, 31}) {
                server.send("click Alice " + slot);
                server.expect("[Alice] [Authority] Player Bob was not found.");
            }
        }
    }
}
