/*
 * Displays a paged, read-only list of the punishments stored for one target player in a 54-slot
 * chest inventory. `open` builds the inventory with a configurable title, shows a loading clock
 * and asks the database for the history. When that request completes, the list is stored and
 * `populate` is scheduled back on the main server thread to draw it. The top 45 slots hold one
 * entry each and the bottom row holds navigation. `handleClick` cancels every click and maps slots
 * 45, 48 and 50 to returning to the player action panel or changing page, which redraws from the
 * list already loaded.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Shows all punishments ever applied to a specific player.
 */
public class PunishmentHistoryGui extends Gui {

    /**
     * Six rows of nine slots: the first five rows (45 slots) list entries and the last row is
     * navigation.
     */
    private static final int SIZE = 54;
    private static final int HISTORY_SLOTS = 45;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Target identity is used for the history query, the title placeholder and the Back button's
     * action panel.
     */
    private final UUID targetUuid;
    private final String targetName;
    /**
     * Zero-based page index. `populate` clamps it down to the last valid page, so clicks can
     * increment it without a bounds check.
     */
    private int page = 0;
    /**
     * Starts empty so a redraw before the query finishes shows a single empty page. It is replaced
     * wholesale by the database result.
     */
    private List<Punishment> history = List.of();

    public PunishmentHistoryGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player player) {
        // The `{player}` placeholder in the configured title is replaced with the target name
        // before MiniMessage parses it.
        String rawTitle = plugin.getConfig().getString("gui.history-title",
                "<dark_gray>History: {player}");
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize(rawTitle.replace("{player}", targetName)));

        // Slot 22 is the centre of the third row. The clock is wiped by `inventory.clear()` when
        // `populate` runs.
        inventory.setItem(22, ItemBuilder.of(Material.CLOCK).name("<yellow>Loading...").build());
        player.openInventory(inventory);

        // The callback may complete off the main thread, so only the field assignment happens
        // here. Drawing is handed to the Bukkit scheduler, because inventory changes belong on the
        // server thread.
        plugin.getDatabaseManager().getHistory(targetUuid).thenAccept(list -> {
            history = list;
            plugin.getServer().getScheduler().runTask(plugin, this::populate);
        });
    }

    private void populate() {
        inventory.clear();
        // Ceiling division with a floor of one page: 0 entries gives 1 page, 45 gives 1, and 46
        // gives 2.
        int totalPages = Math.max(1, (int) Math.ceil((double) history.size() / HISTORY_SLOTS));
        // Pulls an overshooting index back to the last page, for example after Next is clicked
        // when no later page exists.
        if (page >= totalPages) page = totalPages - 1;

        // For page 1 with 50 entries, start is 45 and end is min(90, 50) = 50, so five entries
        // fill slots 0 to 4.
        int start = page * HISTORY_SLOTS;
        int end = Math.min(start + HISTORY_SLOTS, history.size());

        for (int i = start; i < end; i++) {
            Punishment p = history.get(i);
            boolean active = p.isCurrentlyActive();
            String activeStr = active ? "<green>Active" : "<gray>Inactive";
            String expires = p.isPermanent() ? "Never" : TimeUtil.formatDate(p.expiresAt());
            // A null type falls back to paper, grey colour and the label Unknown, so old or
            // unmapped rows still render.
            Material mat = p.type() != null ? p.type().getGuiMaterial() : Material.PAPER;
            String typeColor = p.type() != null ? p.type().getColor() : "<gray>";
            String typeName = p.type() != null ? p.type().getDisplayName() : "Unknown";

            // `i - start` turns the list index into a slot from 0 to 44.
            inventory.setItem(i - start,
                    ItemBuilder.of(mat)
                            .name(typeColor + "<bold>" + typeName + " <dark_gray>#" + p.id())
                            .lore(
                                    "<gray>Player: <white>" + p.playerName(),
                                    "<gray>Reason: <white>" + p.reason(),
                                    "<gray>Staff: <white>" + p.staffName(),
                                    "<gray>Issued: <white>" + TimeUtil.formatDate(p.issuedAt()),
                                    "<gray>Expires: <white>" + expires,
                                    "<gray>Status: " + activeStr
                            ).build()
            );
        }

        // With an empty list slot 22 is free, so this notice never covers an entry.
        if (history.isEmpty()) {
            inventory.setItem(22, ItemBuilder.of(Material.PAPER)
                    .name("<gray>No punishment history found.")
                    .lore("<dark_gray>" + targetName + " has a clean record.").build());
        }

        // Navigation
        for (int i = HISTORY_SLOTS; i < SIZE; i++)
            inventory.setItem(i, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build());

        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to player actions.").build());
        inventory.setItem(49, ItemBuilder.of(Material.PAPER)
                .name("<white>Page <yellow>" + (page + 1) + "<white>/<yellow>" + totalPages)
                .lore("<gray>Total entries: <white>" + history.size()).build());
        // Previous and Next appear only when there is a page to move to; otherwise the slot keeps
        // its grey pane.
        if (page > 0) inventory.setItem(48, ItemBuilder.of(Material.ARROW).name("<green>← Previous").build());
        if (page < totalPages - 1) inventory.setItem(50, ItemBuilder.of(Material.ARROW).name("<green>Next →").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelling stops items from being taken out of or placed into the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        plugin.getGuiManager().playClickSound(viewer);

        // Slot numbers match where `populate` puts the buttons. Clicks on entries or filler panes
        // match no case and do nothing.
        switch (event.getSlot()) {
            case 45 -> plugin.getGuiManager().open(viewer, new PlayerActionGui(plugin, targetUuid, targetName));
            case 48 -> { page = Math.max(0, page - 1); populate(); }
            case 50 -> { page++; populate(); }
        }
    }
}
