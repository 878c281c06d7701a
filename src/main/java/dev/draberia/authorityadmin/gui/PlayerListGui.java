/*
 * Lists online players as heads, 45 per page, and sends a click on a head to a screen chosen by
 * the list's mode, or in TELEPORT_SEND mode teleports a preselected player to the clicked one.
 * populate rebuilds the page from the current online players and clamps the page index;
 * handleClick resolves the clicked player from the head's owner rather than its position. The page
 * counter is the only state that changes, through the previous and next buttons followed by a
 * redraw. Ban, mute, freeze and vanish lookups colour and tag each head.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player list GUI showing all online players with their avatar (skull) and UUID.
 * Clicking a player opens the GUI chosen by the list's mode.
 *
 * Layout: 54 slots.
 * Slots 0-44: player heads (up to 45 per page).
 * Slot 45: Back button.
 * Slot 49: Page indicator.
 * Slots 48, 50: Previous / Next page.
 */
public class PlayerListGui extends Gui {

    private static final int SIZE = 54;
    /**
     * Rows 0-4 hold heads and row 5 is the control bar, so one page holds 45 players.
     */
    private static final int PLAYER_SLOTS = 45; // slots 0-44

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Chooses both the hint line on each head and the screen a head click opens; DEFAULT opens the
     * player action menu.
     */
    public enum Mode {
        DEFAULT, POTION, HISTORY, ECONOMY, INVENTORY, MINING, FINDER, TELEPORT_SEND
    }

    private final Mode mode;
    /**
     * Zero-based; populate lowers it whenever fewer pages remain than before.
     */
    private int page = 0;
    /** The player to teleport in TELEPORT_SEND mode; the clicked player is the destination. */
    private UUID sendUuid;

    public PlayerListGui(AuthorityAdmin plugin) {
        super(plugin);
        this.mode = Mode.DEFAULT;
    }

    public PlayerListGui(AuthorityAdmin plugin, Mode mode) {
        super(plugin);
        this.mode = mode;
    }

    /**
     * Only this constructor sets sendUuid, which sendTo needs in TELEPORT_SEND mode.
     */
    public PlayerListGui(AuthorityAdmin plugin, Mode mode, UUID sendUuid) {
        this(plugin, mode);
        this.sendUuid = sendUuid;
    }

    @Override
    public void open(Player player) {
        String title = plugin.getConfig().getString("gui.player-list-title", "<dark_gray>Player Management");
        inventory = Bukkit.createInventory(null, SIZE, MM.deserialize(title));
        populate();
        player.openInventory(inventory);
    }

    private void populate() {
        inventory.clear();

        // Copied into a list so the page's range can be read by index.
        List<Player> players = new ArrayList<>(plugin.getServer().getOnlinePlayers());
        int total = players.size();
        // Worked: 100 players give ceil(100 / 45.0) = 3 pages; no players give 0, raised to 1 so
        // the indicator reads 1/1.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / PLAYER_SLOTS));
        // If players left since the last draw, e.g. page index 2 while only 50 remain (2 pages),
        // the page drops to index 1 instead of drawing an empty range.
        if (page >= totalPages) page = totalPages - 1;

        // Page index 2 of 100 players covers list indices 90 to 99 and puts them in slots 0-9
        // through i - start.
        int start = page * PLAYER_SLOTS;
        int end = Math.min(start + PLAYER_SLOTS, total);

        for (int i = start; i < end; i++) {
            Player target = players.get(i);

            // A red name and status mean the ban manager reports the player as banned, green
            // otherwise; each bracketed tag is appended only when its manager reports that state.
            String statusColor = plugin.getBanManager().isBanned(target.getUniqueId())
                    ? "<red>" : "<green>";
            String muteIcon = plugin.getMuteManager().isMuted(target.getUniqueId())
                    ? " <blue>[Muted]" : "";
            String freezeIcon = plugin.getFreezeManager().isFrozen(target.getUniqueId())
                    ? " <aqua>[Frozen]" : "";
            String vanishIcon = plugin.getVanishManager().isVanished(target.getUniqueId())
                    ? " <gray>[Vanished]" : "";

            String actionHint = switch (mode) {
                case POTION    -> "<dark_gray>Click to apply potions.";
                case HISTORY   -> "<dark_gray>Click to view history.";
                case ECONOMY   -> "<dark_gray>Click to manage balance.";
                case INVENTORY -> "<dark_gray>Click to inspect inventory.";
                case MINING    -> "<dark_gray>Click to view mining activity.";
                case FINDER    -> "<dark_gray>Click for teleport options.";
                case TELEPORT_SEND -> "<dark_gray>Click to send the player here.";
                default        -> "<dark_gray>Click to manage.";
            };

            // The head is built from the player, and handleClick reads that owner back through
            // SkullMeta; the UUID lore shows only its first eight characters.
            inventory.setItem(i - start, ItemBuilder.skull(target)
                    .name(statusColor + "<bold>" + target.getName())
                    .lore(actionHint,
                          "<dark_gray>Status: " + statusColor + "Online" + muteIcon + freezeIcon + vanishIcon,
                          "<dark_gray>UUID: <gray>" + target.getUniqueId().toString().substring(0, 8) + "...")
                    .build());
        }

        // Bottom bar decoration
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                .name("<gray> ")
                .build();
        // Covers the whole bottom row; buttons then overwrite slots 45 and 49 always and 48 and 50
        // only when another page exists, so a missing arrow leaves a plain pane.
        for (int i = PLAYER_SLOTS; i < SIZE; i++) inventory.setItem(i, border);

        // Back button
        inventory.setItem(45, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to main menu.")
                .build());

        // Page indicator
        inventory.setItem(49, ItemBuilder.of(Material.PAPER)
                .name("<white>Page <yellow>" + (page + 1) + "<white>/<yellow>" + totalPages)
                .lore("<gray>Players online: <white>" + total)
                .build());

        // Prev/Next
        if (page > 0) {
            inventory.setItem(48, ItemBuilder.of(Material.ARROW)
                    .name("<green>← Previous")
                    .build());
        }
        if (page < totalPages - 1) {
            inventory.setItem(50, ItemBuilder.of(Material.ARROW)
                    .name("<green>Next →")
                    .build());
        }
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;

        plugin.getGuiManager().playClickSound(viewer);
        int slot = event.getSlot();

        // Any slot below 45 is a head slot; empty slots after the last player are ignored.
        if (slot < PLAYER_SLOTS) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) return;

            // The player is the owner of the clicked head, not the one at the slot's index in the
            // online list, whose order can differ from when the page was drawn; a head whose
            // player has left does nothing.
            if (!(clicked.getItemMeta() instanceof SkullMeta skull) || !skull.hasOwner()) return;
            Player target = plugin.getServer().getPlayer(skull.getOwningPlayer().getUniqueId());
            if (target == null) return;
            switch (mode) {
                case POTION    -> plugin.getGuiManager().open(viewer,
                        new PotionEffectsGui(plugin, target));
                case HISTORY   -> plugin.getGuiManager().open(viewer,
                        new PunishmentHistoryGui(plugin, target.getUniqueId(), target.getName()));
                case ECONOMY   -> plugin.getGuiManager().open(viewer,
                        new EconomyGui(plugin, target.getUniqueId(), target.getName()));
                case INVENTORY -> plugin.getGuiManager().open(viewer,
                        new PlayerInventoryGui(plugin, target.getUniqueId(), target.getName()));
                case MINING    -> plugin.getGuiManager().open(viewer,
                        new MiningStatsGui(plugin, target.getUniqueId(), target.getName()));
                case FINDER    -> plugin.getGuiManager().open(viewer,
                        new PlayerFinderActionGui(plugin, target.getUniqueId(), target.getName()));
                case TELEPORT_SEND -> sendTo(viewer, target);
                default        -> plugin.getGuiManager().open(viewer,
                        new PlayerActionGui(plugin, target.getUniqueId(), target.getName()));
            }
            return;
        }

        switch (slot) {
            case 45 -> plugin.getGuiManager().open(viewer, new MainAdminGui(plugin));
            // Lower bound kept at 0 here; the upper bound is left to populate.
            case 48 -> { page = Math.max(0, page - 1); populate(); }
            // Not bounded here: clicking the pane at 50 on the last page raises the index, and
            // populate clamps it back and redraws the same page.
            case 50 -> { page++; populate(); }
        }
    }

    /** Teleports the player picked in the finder to {@code destination}. */
    private void sendTo(Player viewer, Player destination) {
        // Looked up at click time; if the player to send has gone offline, the message names them
        // from the server's offline record, or by the raw UUID when no name is known.
        Player sent = plugin.getServer().getPlayer(sendUuid);
        if (sent == null) {
            String name = Bukkit.getOfflinePlayer(sendUuid).getName();
            plugin.getMessageUtil().send(viewer, "player-not-found",
                    Map.of("player", name != null ? name : sendUuid.toString()));
            return;
        }
        // The sent player goes to the destination's position at the moment of the click, then the
        // action is logged and the view closed rather than redrawn.
        sent.teleport(destination.getLocation());
        plugin.getMessageUtil().send(viewer, "player-action.sent-to",
                Map.of("player", sent.getName(), "target", destination.getName()));
        plugin.getStaffLogManager().log(viewer, StaffLogManager.TELEPORT, sent.getName(),
                "Sent to " + destination.getName());
        viewer.closeInventory();
    }
}
