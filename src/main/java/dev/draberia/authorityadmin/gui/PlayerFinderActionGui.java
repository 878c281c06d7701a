/*
 * Builds a 54-slot menu of teleport, freeze and navigation buttons for one target player, drawn
 * from the live server state. open fills the inventory before showing it. handleClick cancels
 * every click, looks the target up fresh by UUID, and routes by slot. Actions that need the player
 * online message the admin and stop when the lookup finds no online player. Freeze toggles and the
 * frozen-bring shortcut redraw the menu afterwards so the buttons match the new state.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Action panel shown when an admin clicks a player in the Player Finder list.
 * Gives quick teleport options plus a shortcut into the full management panel.
 */
public class PlayerFinderActionGui extends Gui {

    /**
     * Six rows: slots 0–8 are the top border, rows 1–4 hold buttons or filler, and slots 45–53 are
     * the bottom controls.
     */
    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID targetUuid;
    private final String targetName;

    public PlayerFinderActionGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize("<dark_gray>🧭 Player Finder: <white>" + targetName));
        // Filling the menu before openInventory means the admin never sees it empty.
        populate();
        admin.openInventory(inventory);
    }

    private void populate() {
        // After the clear, every slot in rows 0–4 is set again. In the bottom row only slots 45,
        // 49 and 53 are set.
        inventory.clear();
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);

        // Player info skull at top center
        OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetUuid);
        // The offline handle supplies the skull even when the player is away. The live Player is
        // null when offline and is used for the location.
        Player target = plugin.getServer().getPlayer(targetUuid);
        boolean online = target != null;
        // Freeze state is looked up by UUID, so it is known even while the player is offline.
        boolean frozen = plugin.getFreezeManager().isFrozen(targetUuid);

        String worldInfo = "<red>Offline";
        String coords = "";
        // Location details are read only when the player is online. Otherwise coords stays empty
        // and the skull shows a blank lore line.
        if (online) {
            Location loc = target.getLocation();
            worldInfo = "<green>" + loc.getWorld().getName();
            coords = "<gray>XYZ: <white>" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
        }

        inventory.setItem(4, ItemBuilder.skull(offlineTarget)
                .name("<white><bold>" + targetName)
                .lore(
                        "<gray>Status:  " + (online ? "<green>Online" : "<red>Offline"),
                        "<gray>World:   " + worldInfo,
                        coords.isEmpty() ? "" : coords,
                        "<gray>Frozen:  " + (frozen ? "<aqua>Yes — can be brought to you" : "<green>No")
                ).build());

        // Row 1 edges
        for (int i : new int[]{9, 17}) inventory.setItem(i, border);

        // Action buttons
        inventory.setItem(10, ItemBuilder.of(Material.ENDER_PEARL)
                .name("<light_purple><bold>Teleport To Player")
                .lore(
                        "<gray>Teleport yourself to <white>" + targetName + "<gray>.",
                        online ? "<dark_gray>Click to teleport." : "<red>Player is offline."
                ).build());

        inventory.setItem(11, ItemBuilder.of(Material.COMPASS)
                .name("<aqua><bold>Bring Player Here")
                .lore(
                        "<gray>Teleport <white>" + targetName + "<gray> to your location.",
                        online ? "<dark_gray>Click to bring." : "<red>Player is offline."
                ).build());

        inventory.setItem(12, ItemBuilder.of(Material.ENDER_EYE)
                .name("<gold><bold>Send Player To...")
                .lore(
                        "<gray>Teleport <white>" + targetName + "<gray> to another player.",
                        online ? "<dark_gray>Click to select destination." : "<red>Player is offline."
                ).build());

        inventory.setItem(13, border);

        // The material and label reflect the current freeze state, and a click toggles it.
        inventory.setItem(14, ItemBuilder.of(frozen ? Material.ICE : Material.PACKED_ICE)
                .name("<aqua><bold>" + (frozen ? "Unfreeze Player" : "Freeze Player"))
                .lore(
                        "<gray>" + (frozen ? "Unfreeze this player." : "Freeze this player in place."),
                        online ? "<dark_gray>Click to toggle." : "<red>Player is offline."
                ).build());

        // Frozen teleport shortcut
        if (frozen && online) {
            // This shortcut only appears when the player is both frozen and online. Otherwise the
            // slot is a border pane.
            inventory.setItem(15, ItemBuilder.of(Material.BLUE_ICE)
                    .name("<aqua><bold>⬇ Bring Frozen Player")
                    .lore(
                            "<gray><white>" + targetName + "<gray> is frozen.",
                            "<gray>Bring them directly to your location.",
                            "",
                            "<aqua>Click to bring here."
                    )
                    .glow()
                    .build());
        } else {
            inventory.setItem(15, border);
        }

        inventory.setItem(16, border);

        // Fill remaining rows
        for (int i = 18; i < 45; i++) inventory.setItem(i, border);

        // Back to list
        inventory.setItem(45, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Player List")
                .lore("<gray>Return to the finder list.").build());

        // Full management panel
        inventory.setItem(49, ItemBuilder.of(Material.NETHER_STAR)
                .name("<white><bold>Full Management Panel")
                .lore(
                        "<gray>Open the complete admin panel for this player.",
                        "<dark_gray>Click to open."
                ).build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER).name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);

        // The target is looked up again on every click, since it may have logged off after the
        // menu was drawn.
        Player target = plugin.getServer().getPlayer(targetUuid);

        switch (event.getSlot()) {
            case 10 -> {
                if (target == null) { plugin.getMessageUtil().send(admin, "player-not-found", Map.of("player", targetName)); return; }
                // The admin is moved to the target's current position, and the menu is then
                // closed.
                admin.teleport(target.getLocation());
                plugin.getMessageUtil().send(admin, "player-action.teleported-to", Map.of("player", targetName));
                admin.closeInventory();
            }
            case 11 -> {
                if (target == null) { plugin.getMessageUtil().send(admin, "player-not-found", Map.of("player", targetName)); return; }
                // The menu stays open and is not redrawn, so the world and coordinates on the
                // skull keep their old values.
                target.teleport(admin.getLocation());
                plugin.getMessageUtil().send(admin, "player-action.teleported-here", Map.of("player", targetName));
            }
            case 12 -> {
                if (target == null) { plugin.getMessageUtil().send(admin, "player-not-found", Map.of("player", targetName)); return; }
                // Opens the player list in send mode, carrying this target's UUID as the player to
                // be sent.
                plugin.getGuiManager().open(admin, new PlayerListGui(plugin, PlayerListGui.Mode.TELEPORT_SEND, targetUuid));
            }
            case 14 -> {
                if (target == null) { plugin.getMessageUtil().send(admin, "player-not-found", Map.of("player", targetName)); return; }
                // The permission is checked only for this toggle, and only after the online check.
                if (!admin.hasPermission("authorityadmin.freeze")) { plugin.getMessageUtil().send(admin, "no-permission"); return; }
                // The freeze state is read again here rather than trusting the drawn button, so a
                // stale menu still toggles the right way.
                if (plugin.getFreezeManager().isFrozen(targetUuid)) {
                    plugin.getFreezeManager().unfreeze(target, admin);
                } else {
                    plugin.getFreezeManager().freeze(target, admin);
                }
                // The redraw swaps the freeze button's icon and shows or hides the shortcut in
                // slot 15.
                populate();
            }
            case 15 -> {
                if (target == null) { plugin.getMessageUtil().send(admin, "player-not-found", Map.of("player", targetName)); return; }
                // If the player was unfrozen after the menu was drawn, the menu is just redrawn,
                // which turns slot 15 back into a border, and no teleport happens.
                if (!plugin.getFreezeManager().isFrozen(targetUuid)) { populate(); return; }
                target.teleport(admin.getLocation());
                plugin.getMessageUtil().send(admin, "player-action.teleported-here", Map.of("player", targetName));
                populate();
            }
            // Opens the list in finder mode, without a target UUID.
            case 45 -> plugin.getGuiManager().open(admin, new PlayerListGui(plugin, PlayerListGui.Mode.FINDER));
            case 49 -> plugin.getGuiManager().open(admin, new PlayerActionGui(plugin, targetUuid, targetName));
            case 53 -> admin.closeInventory();
        }
    }
}
