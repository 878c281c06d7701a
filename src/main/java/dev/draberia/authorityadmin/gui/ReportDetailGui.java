/*
 * Shows one report in a three-row inventory: a central book summarising it, a teleport button and
 * a button that opens the player action panel for the reported player. While the report is still
 * open, it also shows buttons to close or dismiss it. `open` creates the inventory titled with the
 * report id, draws it with `populate`, then shows it. The `Report` object is held for the life of
 * the view and never reloaded. `handleClick` cancels every click and dispatches on slot. Status
 * changes go to the database asynchronously; once they finish, the scheduler returns to the main
 * thread to message the staff member and open a fresh reports list.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Report;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Detail view for a single report: reported player head, reason, date.
 * Buttons: Teleport, Manage Player, Close Report, Dismiss Report, Back.
 */
public class ReportDetailGui extends Gui {

    /**
     * 27 slots = three rows. Buttons sit at 10, 11, 13, 15 and 16 in the middle row, with Back and
     * Close in the bottom corners, 18 and 26.
     */
    private static final int SIZE = 27;
    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Day/month/year with 24-hour time and seconds. The report timestamp is treated as epoch
     * milliseconds by `new Date`.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Snapshot passed in by the caller. Its status is read again at click time before closing or
     * dismissing.
     */
    private final Report report;

    public ReportDetailGui(AuthorityAdmin plugin, Report report) {
        super(plugin);
        this.report = report;
    }

    @Override
    public void open(Player player) {
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize("<dark_gray>Report #" + report.getId()));
        populate();
        player.openInventory(inventory);
    }

    private void populate() {
        inventory.clear();
        ItemStack glass = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        // Every slot gets filler first, so the buttons set afterwards replace individual panes.
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, glass);

        // A switch expression must cover every enum constant to compile, so a new status needs a
        // colour here and in ReportsGui.
        String statusColor = switch (report.getStatus()) {
            case OPEN -> "<green>";
            case CLOSED -> "<gray>";
            case DISMISSED -> "<red>";
        };

        // Report info at center
        inventory.setItem(13, ItemBuilder.of(Material.WRITABLE_BOOK)
                .name("<gold><bold>Report #" + report.getId())
                .lore(
                        "<gray>Reported: <white>" + report.getReportedName(),
                        "<gray>Reporter: <white>" + report.getReporterName(),
                        "<gray>Reason: <white>" + report.getReason(),
                        "<gray>Date: <white>" + DATE_FMT.format(new Date(report.getTimestamp())),
                        "<gray>Status: " + statusColor + report.getStatus().name()
                ).glow().build());

        // Read once so that the close and dismiss buttons reflect the state at draw time.
        boolean isOpen = report.isOpen();

        // Teleport to reported player
        Player reported = plugin.getServer().getPlayer(report.getReportedUuid());
        // Online status is only checked when drawing; the teleport click looks the player up again
        // because they may have left since.
        String tpLore = reported != null ? "<gray><white>" + report.getReportedName() + "</white> is online. <dark_gray>Click to teleport." : "<red>" + report.getReportedName() + " is offline.";
        inventory.setItem(10, ItemBuilder.of(Material.ENDER_PEARL)
                .name("<light_purple><bold>Teleport to Reported")
                .lore(tpLore)
                .build());

        // Open full player action panel
        inventory.setItem(11, ItemBuilder.of(Material.PLAYER_HEAD)
                .name("<aqua><bold>Manage Reported Player")
                .lore("<gray>Open the action panel for", "<white>" + report.getReportedName() + "</white>.", "<dark_gray>Click to open.")
                .build());

        // Close / Dismiss — only shown when open
        if (isOpen) {
            // Slots 15 and 16 stay as glass for closed or dismissed reports, and `handleClick`
            // rechecks `isOpen`, so clicks there then do nothing.
            inventory.setItem(15, ItemBuilder.of(Material.LIME_CONCRETE)
                    .name("<green><bold>Close Report")
                    .lore("<gray>Mark this report as handled.", "<dark_gray>Click to close.")
                    .build());

            inventory.setItem(16, ItemBuilder.of(Material.RED_CONCRETE)
                    .name("<red><bold>Dismiss Report")
                    .lore("<gray>Mark as dismissed (invalid report).", "<dark_gray>Click to dismiss.")
                    .build());
        }

        inventory.setItem(18, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to reports list.").build());

        inventory.setItem(26, ItemBuilder.of(Material.BARRIER).name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        // Clicks by anything other than a player are cancelled and otherwise ignored.
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        plugin.getGuiManager().playClickSound(staff);

        switch (event.getSlot()) {
            case 10 -> {
                Player reported = plugin.getServer().getPlayer(report.getReportedUuid());
                // The reported player may have logged off after the view was drawn. In that case
                // the staff member gets the player-not-found message with the name filled in.
                if (reported == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", report.getReportedName()));
                    return;
                }
                // Uses the target's location at click time, then closes the menu after confirming.
                staff.teleport(reported.getLocation());
                plugin.getMessageUtil().send(staff, "player-action.teleported-to", Map.of("player", report.getReportedName()));
                staff.closeInventory();
            }
            case 11 -> plugin.getGuiManager().open(staff,
                    new PlayerActionGui(plugin, report.getReportedUuid(), report.getReportedName()));
            case 15 -> {
                // Guards against acting on a report this snapshot already shows as closed or
                // dismissed.
                if (!report.isOpen()) return;
                // `thenRun` fires after the database update finishes, and `runTask` moves the
                // message and menu switch back onto the main thread.
                plugin.getDatabaseManager().updateReportStatus(report.getId(), Report.Status.CLOSED)
                        .thenRun(() -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                            plugin.getMessageUtil().send(staff, "report.closed", Map.of("id", String.valueOf(report.getId())));
                            // A new ReportsGui reloads from the database, so the list reflects the
                            // status just written.
                            plugin.getGuiManager().open(staff, new ReportsGui(plugin));
                        }));
            }
            case 16 -> {
                if (!report.isOpen()) return;
                // Same flow as closing, writing DISMISSED and sending the report.dismissed message
                // instead.
                plugin.getDatabaseManager().updateReportStatus(report.getId(), Report.Status.DISMISSED)
                        .thenRun(() -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                            plugin.getMessageUtil().send(staff, "report.dismissed", Map.of("id", String.valueOf(report.getId())));
                            plugin.getGuiManager().open(staff, new ReportsGui(plugin));
                        }));
            }
            // Back also builds a new ReportsGui, which starts on the open-only filter at page 0.
            case 18 -> plugin.getGuiManager().open(staff, new ReportsGui(plugin));
            case 26 -> staff.closeInventory();
        }
    }
}
