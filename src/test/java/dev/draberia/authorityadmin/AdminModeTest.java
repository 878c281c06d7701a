package dev.draberia.authorityadmin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** The nine admin-mode tools, used with right-clicks as their lore describes. */
class AdminModeTest {

    /** The slot of a player's head in the open list, read from {@code view}. */
    private static String headSlot(ServerHarness server, String viewer, String name) {
        server.send("view " + viewer);
        String line = server.expect("PLAYER_HEAD x1 " + name + " |");
        return line.substring(line.indexOf("] ") + 2, line.indexOf(':'));
    }

    @Test
    void toolsUsedOnPlayersOrAirDoWhatTheirLoreSays() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("Alice: /adminmode");
            server.expect("[Alice] [Authority] Admin mode enabled.");

            // Freeze Tool: a player is toggled, air opens the player list.
            server.send("hold Alice 2");
            server.send("use Alice player Bob");
            server.expect("[Alice] [Authority] Bob has been frozen.");
            server.send("view Alice");
            server.expect("[view Alice] no inventory open");
            server.send("use Alice player Bob");
            server.expect("[Alice] [Authority] Bob has been unfrozen.");
            server.send("use Alice");
            server.send("view Alice");
            server.expect("[view Alice] Player Management");
            server.expect("PLAYER_HEAD x1 Bob | Click to manage.");

            // Action Tool: the quick-action panel of the player, or the list.
            server.send("hold Alice 3");
            server.send("use Alice player Bob");
            server.send("view Alice");
            server.expect("[view Alice] ⚡ Quick Actions: Bob");
            server.send("use Alice");
            server.send("view Alice");
            server.expect("[view Alice] Player Management");

            // Inventory Inspector: the player's inventory, or the list in inventory mode.
            server.send("hold Alice 4");
            server.send("use Alice player Bob");
            server.send("view Alice");
            server.expect("[view Alice] Inventory: Bob");
            server.send("use Alice");
            server.send("view Alice");
            server.expect("PLAYER_HEAD x1 Bob | Click to inspect inventory.");

            // A tool handed to a player out of admin mode does nothing for them.
            server.send("close Alice");
            server.send("use Alice player Bob");
            server.send("hold Alice 3");
            server.send("click Alice 10 shift");
            server.expect("[Alice] [Authority] Gave 1x blaze rod to Bob.");
            server.send("close Alice");
            server.send("hold Bob 1");
            server.send("use Bob player Alice");
            server.send("use Bob");
            server.send("view Bob");
            server.expect("[view Bob] no inventory open");

            // Without the freeze permission the Freeze Tool does nothing to the player.
            server.send("join Dave");
            server.send("perm Dave authorityadmin.adminmode true");
            server.send("Dave: /adminmode");
            server.send("hold Dave 2");
            server.send("use Dave player Bob");
            server.expect("[Dave] [Authority] You do not have permission to do that.");
            server.expectNone("Bob has been frozen", 5);
            // Nor do the quick panel's discipline buttons, which ask for the node of each punishment.
            server.send("hold Dave 3");
            server.send("use Dave player Bob");
            for (int slot = 10; slot <= 16; slot++) {
                server.send("click Dave " + slot);
                server.expect("[Dave] [Authority] You do not have permission to do that.");
            }
        }
    }

    @Test
    void ownToolsDoWhatTheirLoreSays() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("join Bob");
            server.send("join Carol");
            server.send("tp Carol 20 60 20");
            server.send("give Alice DIRT 3");
            server.send("Alice: /adminmode");
            server.expect("Admin mode enabled.");

            // Player Finder: list -> finder panel -> "Send Player To..." -> destination.
            server.send("hold Alice 0");
            server.send("use Alice");
            server.send("click Alice " + headSlot(server, "Alice", "Bob"));
            server.send("view Alice");
            server.expect("[view Alice] 🧭 Player Finder: Bob");
            server.send("click Alice 12");
            server.send("click Alice " + headSlot(server, "Alice", "Carol"));
            server.expect("[Alice] [Authority] Sent Bob to Carol.");
            server.send("status Bob");
            server.expect("[status Bob] location: world 20.0 60.0 20.0");

            server.send("hold Alice 1");
            server.send("use Alice");
            server.expect("[Alice] [Authority] You are now vanished.");
            server.send("sees Bob Alice");
            server.expect("[sees Bob] Alice: false");

            server.send("hold Alice 5");
            server.send("use Alice");
            server.expect("[Alice] [Authority] Ore Vision enabled.");
            server.send("inv Alice");
            server.expect("[inv Alice] 1: ENDER_EYE x1 * 👁 Vanish: ON");
            server.expect("[inv Alice] 5: DIAMOND x1 * 💎 Ore Vision: ON");

            server.send("hold Alice 6");
            server.send("use Alice");
            server.send("view Alice");
            server.expect("[view Alice] Reports");
            server.send("close Alice");

            server.send("hold Alice 7");
            server.send("use Alice");
            server.expect("[Alice] [Authority] Type your staff chat message");
            server.send("Alice: anyone near spawn?");
            server.expect("[Alice] [Authority] [Staff] Alice: anyone near spawn?");

            server.send("hold Alice 8");
            server.send("use Alice");
            server.expect("[Alice] [Authority] Admin mode disabled.");
            server.send("inv Alice");
            server.expect("[inv Alice] 0: DIRT x3");
            server.expectNone("Exit Admin Mode", 5);
        }
    }

    @Test
    void toolsCannotBeDroppedPlacedOrMoved() throws Exception {
        try (ServerHarness server = ServerHarness.start()) {
            server.send("join Alice op");
            server.send("Alice: /adminmode");
            server.expect("Admin mode enabled.");

            server.send("hold Alice 2");
            server.send("drop Alice");
            server.send("use Alice block 0 59 0");
            server.send("seen Alice 0 60 0");
            server.expect("[seen Alice] 0 60 0: AIR");
            server.send("inv Alice");
            server.expect("[inv Alice] 2: PACKED_ICE x1 * ❄ Freeze Tool");

            // In a chest view (27 slots), raw slot 54 is hotbar slot 0 and 27 is inventory slot 9.
            server.send("give Alice DIRT");
            AuthorityAdmin plugin = server.plugin();
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getServer().getPlayerExact("Alice")
                    .openInventory(Bukkit.createInventory(null, 27, Component.text("Chest"))));
            server.send("click Alice 54");
            server.send("click Alice 27");
            server.send("click Alice 54");
            server.send("inv Alice");
            server.expect("cursor: DIRT x1");
            server.expect("[inv Alice] 0: COMPASS x1 * 🧭 Player Finder");
        }
    }
}
