/*
 * Lists reports in a 54-slot inventory, 45 per page, showing either only open reports or all of
 * them. `open` shows the empty inventory and calls `loadReports`. `loadReports` queries the
 * database for the current filter, then on the main thread stores the result and redraws with
 * `populate`. Page moves and filter toggles in `handleClick` change the page or filter, then
 * trigger a fresh load rather than redrawing the cached list. Clicking an entry opens a detail
 * view for that report. The bottom row holds back, filter, page indicator and close controls.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Report;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Reports viewer — paged, supports OPEN and ALL filter.
 * Clicking a report opens ReportDetailGui.
 */
public class ReportsGui extends Gui {

    /**
     * Five rows of entries (45 slots) plus one navigation row.
     */
    private static final int SIZE = 54;
    private static final int REPORT_SLOTS = 45;
    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Minutes precision only, unlike the detail view's format, which includes seconds.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Starts empty, so clicks before the first load fail the index check in `handleClick` and do
     * nothing.
     */
    private List<Report> reports = new ArrayList<>();
    private int page = 0;
    private boolean showAll = false; // false = OPEN only, true = all

    public ReportsGui(AuthorityAdmin plugin) {
        super(plugin);
    }

    @Override
    public void open(Player player) {
        inventory = Bukkit.createInventory(null, SIZE, MM.deserialize("<dark_gray>Reports"));
        player.openInventory(inventory);
        // The inventory stays blank until the query completes and `populate` fills it.
        loadReports(player);
    }

    private void loadReports(Player viewer) {
        (showAll ? plugin.getDatabaseManager().getAllReports()
                : plugin.getDatabaseManager().getReports(Report.Status.OPEN))
                .thenAccept(list -> {
                    // Results may arrive off the main thread, so both the field swap and the
                    // redraw are scheduled onto it.
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        // Drops the result if the viewer logged off while the query ran.
                        if (!viewer.isOnline()) return;
                        // Also drops it if the gui manager now maps the viewer to another menu, so
                        // a late result does not redraw a view the viewer has left.
                        if (plugin.getGuiManager().getGui(viewer.getUniqueId()) != this) return;
                        // The whole list is replaced on each load, including page moves and filter
                        // toggles, on the main thread just before the redraw that clicks map to.
                        reports = list;
                        populate(viewer);
                    });
                });
    }

    private void populate(Player viewer) {
        inventory.clear();

        int total = reports.size();
        // Ceiling division with at least one page: 100 reports give ceil(100 / 45) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / REPORT_SLOTS));
        // Pulls the page back when Next overshoots or when a reload returns fewer reports than
        // before.
        if (page >= totalPages) page = totalPages - 1;

        int start = page * REPORT_SLOTS;
        int end = Math.min(start + REPORT_SLOTS, total);

        for (int i = start; i < end; i++) {
            Report r = reports.get(i);
            String statusColor = switch (r.getStatus()) {
                case OPEN -> "<green>";
                case CLOSED -> "<gray>";
                case DISMISSED -> "<red>";
            };

            // Material is chosen by constant name and resolved with `Material.valueOf`: open
            // reports show as writable books, all others as plain books.
            String mat = r.getStatus() == Report.Status.OPEN ? "WRITABLE_BOOK" : "BOOK";

            // `i - start` places the entry in slots 0 to 44 of the current page.
            inventory.setItem(i - start,
                    ItemBuilder.of(Material.valueOf(mat))
                            .name(statusColor + "<bold>#" + r.getId() + " <white>" + r.getReportedName())
                            .lore(
                                    "<gray>Reporter: <white>" + r.getReporterName(),
                                    "<gray>Reason: <white>" + r.getReason(),
                                    "<gray>Date: <white>" + DATE_FMT.format(new Date(r.getTimestamp())),
                                    "<gray>Status: " + statusColor + r.getStatus().name(),
                                    "",
                                    "<yellow>▶ Click to view details"
                            ).build()
            );
        }

        // The title reads "No reports!" when showing all, and "No open reports!" under the default
        // filter.
        if (total == 0) {
            inventory.setItem(22, ItemBuilder.of(Material.LIME_CONCRETE)
                    .name("<green><bold>No " + (showAll ? "" : "open ") + "reports!")
                    .lore("<gray>The server is clean.").build());
        }

        // Navigation
        ItemStack navGlass = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        // Fills the navigation row with panes before the individual buttons overwrite their slots.
        for (int i = REPORT_SLOTS; i < SIZE; i++) inventory.setItem(i, navGlass);

        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to main menu.").build());

        // Toggle filter
        inventory.setItem(47, ItemBuilder.of(showAll ? Material.LIME_DYE : Material.ORANGE_DYE)
                .name(showAll ? "<green>Showing: All" : "<yellow>Showing: Open Only")
                .lore("<gray>Click to toggle filter.", "<dark_gray>Total: " + total).build());

        inventory.setItem(49, ItemBuilder.of(Material.PAPER)
                .name("<white>Page <yellow>" + (page + 1) + "<white>/<yellow>" + totalPages)
                .lore("<gray>Reports: <white>" + total).build());

        // Arrows appear only when a previous or next page exists; otherwise the pane stays.
        if (page > 0)
            inventory.setItem(48, ItemBuilder.of(Material.ARROW).name("<green>← Previous").build());
        if (page < totalPages - 1)
            inventory.setItem(50, ItemBuilder.of(Material.ARROW).name("<green>Next →").build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER).name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        plugin.getGuiManager().playClickSound(viewer);

        int slot = event.getSlot();

        // Report slots
        if (slot < REPORT_SLOTS) {
            // Reverses the mapping in `populate`: on page index 1, slot 3 is report index 45 + 3 =
            // 48.
            int idx = page * REPORT_SLOTS + slot;
            // Clicks on empty slots past the last entry are ignored.
            if (idx >= reports.size()) return;
            plugin.getGuiManager().open(viewer, new ReportDetailGui(plugin, reports.get(idx)));
            return;
        }

        switch (slot) {
            case 45 -> plugin.getGuiManager().open(viewer, new MainAdminGui(plugin));
            // Toggling resets to the first page and reloads with the other query.
            case 47 -> { showAll = !showAll; page = 0; loadReports(viewer); }
            case 48 -> { page = Math.max(0, page - 1); loadReports(viewer); }
            // The page may run past the end here; `populate` clamps it after the reload.
            case 50 -> { page++; loadReports(viewer); }
            case 53 -> viewer.closeInventory();
        }
    }
}
