/*
 * Shows a copy of an online target's 27 ender chest slots in a 54-slot chest view and turns clicks
 * on those copies into edits of the real ender chest. open builds the view with a configurable
 * title, populate fills it from the live ender chest, and handleClick cancels every click, applies
 * the change to the target, then calls populate again so the view matches. The target is looked up
 * by UUID on every draw and every click, so a player who logs off between the two is treated as
 * offline at that moment.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * GUI displaying a player's 27-slot ender chest.
 *
 * Actions:
 *   Left-click  — Steal item into admin inventory
 *   Right-click — Delete item from ender chest
 *   Slot 45     — Back to PlayerInventoryGui
 *   Slot 51     — Clear enderchest
 *   Slot 53     — Close
 */
public class PlayerEnderchestGui extends Gui {

    /**
     * Six rows: row 0 and rows 4-5 hold border and controls, and rows 1-3 (slots 9-35) mirror the
     * ender chest.
     */
    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID targetUuid;
    /**
     * Only display text for the title, lore and message placeholders; the target itself is always
     * found through the UUID.
     */
    private final String targetName;

    public PlayerEnderchestGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        // The {player} placeholder is replaced before MiniMessage parses the string, so the
        // inserted name becomes part of the markup that is parsed.
        String rawTitle = plugin.getConfig()
                .getString("gui.enderchest-title", "<dark_gray>Enderchest: <white>{player}");
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize(rawTitle.replace("{player}", targetName)));
        populate();
        admin.openInventory(inventory);
    }

    private void populate() {
        // Needed because populate reruns after each edit and writes only non-empty ender chest
        // slots; without it a taken or deleted item would still be shown.
        inventory.clear();

        ItemStack border = ItemBuilder.of(Material.PURPLE_STAINED_GLASS_PANE)
                .name("<gray> ").build();
        for (int i = 0; i < 9; i++)  inventory.setItem(i, border);
        // Rows 4-5 start as border; slots 40, 45, 51 and 53 are overwritten with controls further
        // down.
        for (int i = 36; i < SIZE; i++) inventory.setItem(i, border);

        Player target = plugin.getServer().getPlayer(targetUuid);

        // An offline target gets only a barrier at slot 4 and empty rows 1-3, and handleClick's
        // own target check also stops item clicks then.
        if (target == null) {
            inventory.setItem(4, ItemBuilder.of(Material.BARRIER)
                    .name("<red>Player is offline")
                    .lore("<gray>Cannot view enderchest of an offline player.")
                    .build());
        } else {
            // Display 27 ender chest slots in rows 1-3
            for (int i = 0; i < 27; i++) {
                ItemStack item = target.getEnderChest().getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    // GUI slot = ender chest slot + 9, e.g. ender chest slot 11 lands in GUI slot
                    // 20; a clone is placed so the shown stack is a separate object from the real
                    // one.
                    inventory.setItem(i + 9, item.clone());
                }
            }
        }

        inventory.setItem(40, ItemBuilder.of(Material.ENDER_CHEST)
                .name("<light_purple><bold>Enderchest")
                .lore("<gray>Viewing: <white>" + targetName,
                      "<gray>Left-click items to steal.",
                      "<gray>Right-click items to delete.")
                .build());

        inventory.setItem(45, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to inventory view.")
                .build());

        inventory.setItem(51, ItemBuilder.of(Material.TNT)
                .name("<red><bold>Clear Enderchest")
                .lore("<gray>Remove all items from this",
                      "<gray>player's enderchest.",
                      target == null ? "<red>Player offline." : "<dark_gray>Click to confirm.")
                .build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close")
                .build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled first so no click in either inventory moves real items; every change goes
        // through the code below instead.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);

        int slot = event.getSlot();
        Player target = plugin.getServer().getPlayer(targetUuid);

        // The upper bound matches the 27 mirrored slots: 35 - 9 = 26, the last ender chest index.
        // An offline target falls through to the switch.
        if (slot >= 9 && slot <= 35 && target != null) {
            int ecSlot = slot - 9;
            // Read from the live ender chest rather than from the clicked copy, so a slot changed
            // since the last draw is handled as it is now.
            ItemStack item = target.getEnderChest().getItem(ecSlot);
            if (item == null || item.getType() == Material.AIR) return;

            if (event.isRightClick()) {
                // Right-click removes the stack outright; it is not given to anyone.
                target.getEnderChest().setItem(ecSlot, null);
                plugin.getMessageUtil().send(admin, "inventory.item-deleted",
                        Map.of("player", targetName,
                               "item", item.getType().name().replace('_', ' ').toLowerCase()));
            } else {
                // The copy is added only when the whole stack fits, and then the ender chest slot is
                // emptied. If the admin inventory lacks room, the item stays with the target and
                // nothing is duplicated or lost.
                if (!fits(admin, item)) {
                    plugin.getMessageUtil().send(admin, "inventory.admin-full");
                    return;
                }
                admin.getInventory().addItem(item.clone());
                target.getEnderChest().setItem(ecSlot, null);
                plugin.getMessageUtil().send(admin, "inventory.item-stolen",
                        Map.of("player", targetName,
                               "item", item.getType().name().replace('_', ' ').toLowerCase()));
            }
            // Redraw after either edit so the changed slot shows its new state.
            populate();
            return;
        }

        switch (slot) {
            case 45 -> {
                // Back
                plugin.getGuiManager().open(admin,
                        new PlayerInventoryGui(plugin, targetUuid, targetName));
            }
            case 51 -> {
                // Clear
                if (target == null) {
                    // Clearing needs the live target, so an offline player only produces a
                    // not-found message.
                    plugin.getMessageUtil().send(admin, "player-not-found",
                            Map.of("player", targetName));
                    return;
                }
                target.getEnderChest().clear();
                plugin.getMessageUtil().send(admin, "inventory.enderchest-cleared",
                        Map.of("player", targetName));
                populate();
            }
            case 53 -> admin.closeInventory();
        }
    }
}
