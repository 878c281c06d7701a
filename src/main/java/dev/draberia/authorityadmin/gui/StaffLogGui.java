/*
 * Shows the staff action log as a paged 54-slot chest, either for all staff or for one staff name.
 * open shows a loading marker in the middle slot and starts fetch. fetch asynchronously asks the
 * log manager for the total count and then for one page of entries, then fills the grid on the
 * main thread. Clicks on the footer move page or return to the main panel; each page change
 * updates the page field and runs fetch again. page, totalEntries and entries are the state shared
 * between fetch, populate and handleClick.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.StaffLogEntry;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Paginated staff-action log viewer, optionally filtered to a single staff member.
 */
public class StaffLogGui extends Gui {

    /**
     * Six rows: the top five (slots 0–44) hold entries and the bottom row (45–53) is the footer.
     */
    private static final int SIZE = 54;
    private static final int ENTRIES_PER_PAGE = 45;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * When this is null, every staff member's entries are counted and queried; otherwise it is
     * passed to the manager as the filter.
     */
    private final String staffFilter;
    private int page = 0;
    private int totalEntries = 0;
    private List<StaffLogEntry> entries = List.of();

    public StaffLogGui(AuthorityAdmin plugin) {
        this(plugin, null);
    }

    public StaffLogGui(AuthorityAdmin plugin, String staffFilter) {
        super(plugin);
        this.staffFilter = staffFilter;
    }

    @Override
    public void open(Player player) {
        String title = staffFilter == null
                ? "<dark_gray><bold>Staff Audit Log"
                : "<dark_gray><bold>Audit Log: <white>" + staffFilter;
        this.inventory = Bukkit.createInventory(null, SIZE, MM.deserialize(title));
        inventory.setItem(22, ItemBuilder.of(Material.CLOCK)
                .name("<yellow>Loading...")
                .build());
        player.openInventory(inventory);
        fetch(player);
    }

    /**
     * Count must finish before the page query, because totalEntries drives the page total and the
     * offset is page*45: page 2 queries 45 entries starting at offset 90. The futures may complete
     * off the main thread, so populate is scheduled with runTask and skipped if the viewer has
     * logged off.
     */
    private void fetch(Player viewer) {
        plugin.getStaffLogManager().count(staffFilter).thenCompose(count -> {
            totalEntries = count;
            return plugin.getStaffLogManager().query(staffFilter, ENTRIES_PER_PAGE, page * ENTRIES_PER_PAGE);
        }).thenAccept(list -> {
            entries = list;
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (viewer.isOnline()) {
                    populate();
                }
            });
        });
    }

    /**
     * Clearing first removes the loading marker and the previous page's items. Page count is at
     * least one: 0 entries gives 1 page, 45 gives 1, and 46 gives 2.
     */
    private void populate() {
        inventory.clear();
        int totalPages = Math.max(1, (int) Math.ceil(totalEntries / (double) ENTRIES_PER_PAGE));

        for (int i = 0; i < entries.size() && i < ENTRIES_PER_PAGE; i++) {
            StaffLogEntry entry = entries.get(i);
            // A null target or null details get placeholder text, so every lore line renders.
            inventory.setItem(i, ItemBuilder.of(materialFor(entry.action()))
                    .name("<yellow><bold>" + entry.action() + " <dark_gray>#" + entry.id())
                    .lore(
                            "<gray>Staff: <white>" + entry.staffName(),
                            "<gray>Target: <white>" + (entry.targetName() == null ? "—" : entry.targetName()),
                            "<gray>Server: <white>" + entry.serverId(),
                            "<gray>When: <white>" + TimeUtil.formatDate(entry.timestamp()),
                            "",
                            "<gray>" + (entry.details() == null ? "No details" : entry.details()))
                    .build());
        }

        // Slot 22 is the centre of the entry area, where the loading marker stood.
        if (entries.isEmpty()) {
            inventory.setItem(22, ItemBuilder.of(Material.PAPER)
                    .name("<gray>No staff actions recorded yet.")
                    .lore("<dark_gray>Actions appear here as staff use the panel.")
                    .build());
        }

        // Footer.
        for (int i = 45; i < SIZE; i++) {
            inventory.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build());
        }
        // The footer panes are placed first, and these buttons overwrite slots 45, 49, 48 and 50.
        // Previous and Next appear only when a page exists in that direction.
        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to the main panel.").build());
        inventory.setItem(49, ItemBuilder.of(Material.PAPER)
                .name("<white>Page <yellow>" + (page + 1) + "<white>/<yellow>" + totalPages)
                .lore("<gray>Total entries: <white>" + totalEntries)
                .build());
        if (page > 0) {
            inventory.setItem(48, ItemBuilder.of(Material.ARROW).name("<green>← Previous").build());
        }
        if (page < totalPages - 1) {
            inventory.setItem(50, ItemBuilder.of(Material.ARROW).name("<green>Next →").build());
        }
    }

    /**
     * Picks an icon per log action constant; unrecognised actions and the broadcast action both
     * fall back to paper.
     */
    private Material materialFor(String action) {
        return switch (action) {
            case StaffLogManager.HEAL -> Material.GOLDEN_APPLE;
            case StaffLogManager.FLY -> Material.FEATHER;
            case StaffLogManager.GIVE_ITEM -> Material.CHEST;
            case StaffLogManager.TELEPORT -> Material.ENDER_PEARL;
            case StaffLogManager.WORLD_CONTROL -> Material.CLOCK;
            case StaffLogManager.ENTITY_PURGE -> Material.ZOMBIE_HEAD;
            case StaffLogManager.BROADCAST -> Material.PAPER;
            case StaffLogManager.CONSOLE_COMMAND -> Material.COMMAND_BLOCK;
            case StaffLogManager.ECONOMY -> Material.GOLD_INGOT;
            case StaffLogManager.FREEZE -> Material.PACKED_ICE;
            case StaffLogManager.VANISH -> Material.ENDER_EYE;
            case StaffLogManager.ADMIN_MODE -> Material.BLAZE_ROD;
            case StaffLogManager.INVENTORY_OPEN, StaffLogManager.INVENTORY_EDIT, StaffLogManager.ENDERCHEST_OPEN -> Material.ENDER_CHEST;
            case StaffLogManager.PUNISH -> Material.BARRIER;
            case StaffLogManager.REVOKE -> Material.LIME_CONCRETE;
            case StaffLogManager.POTION -> Material.EXPERIENCE_BOTTLE;
            case StaffLogManager.REPORT_STATUS -> Material.WRITABLE_BOOK;
            case StaffLogManager.RELOAD -> Material.COMPARATOR;
            default -> Material.PAPER;
        };
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Every click is cancelled so no item can be taken from or placed into the log view.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) {
            return;
        }
        plugin.getGuiManager().playClickSound(viewer);
        switch (event.getSlot()) {
            case 45 -> plugin.getGuiManager().open(viewer, new MainAdminGui(plugin));
            // The page bounds are rechecked here because slots 48 and 50 still hold glass panes
            // when no button is shown there. For example, clicking slot 48 on the first page must
            // not make the page negative.
            case 48 -> {
                if (page > 0) {
                    page--;
                    fetch(viewer);
                }
            }
            case 50 -> {
                // Uses the same formula as populate, so the Next check matches whether the Next
                // button was displayed.
                int totalPages = Math.max(1, (int) Math.ceil(totalEntries / (double) ENTRIES_PER_PAGE));
                if (page < totalPages - 1) {
                    page++;
                    fetch(viewer);
                }
            }
            default -> {
            }
        }
    }
}
