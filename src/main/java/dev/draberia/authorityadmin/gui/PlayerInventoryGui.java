/*
 * Mirrors an online target's 36 storage slots, four armor pieces and off-hand item in a 54-slot
 * chest view and turns clicks into edits of the target's real inventory. open creates the view
 * with a configurable title; populate clones the live contents into it. handleClick cancels every
 * click, looks the target up again by UUID, acts on the live inventory and redraws. Storage slots
 * support take, delete and shift-click give, armor and off-hand only take, and the bottom row
 * leads back, opens the ender chest view or clears everything.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;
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
 * GUI displaying a player's full inventory: 36 storage slots (hotbar included),
 * 4 armor slots, and 1 off-hand slot.
 *
 * Actions:
 *   Left-click item slot  — Steal item into admin inventory
 *   Right-click item slot — Delete item from player
 *   Shift+click item slot — Give admin's held item into that slot
 *   Click armor slot — Take armor piece
 *   Click offhand slot — Take offhand item
 *   Slot 49 — Back to PlayerActionGui
 *   Slot 51 — Clear inventory
 *   Slot 52 — Open PlayerEnderchestGui
 *   Slot 53 — Close
 */
public class PlayerInventoryGui extends Gui {

    /**
     * Rows: 0 holds border and help book, 1-4 (slots 9-44) the 36 storage slots, and 5 the armor,
     * off-hand and controls.
     */
    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID targetUuid;
    private final String targetName;

    public PlayerInventoryGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        // The {player} placeholder is replaced before MiniMessage parsing, so the name is parsed
        // together with the configured markup.
        String rawTitle = plugin.getConfig()
                .getString("gui.inventory-title", "<dark_gray>Inventory: <white>{player}");
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize(rawTitle.replace("{player}", targetName)));
        populate();
        admin.openInventory(inventory);
    }

    private void populate() {
        // populate reruns after every edit and skips empty slots, so the old contents must be
        // wiped first or removed items would linger in the view.
        inventory.clear();

        // Top row: decorative separator
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                .name("<gray> ").build();
        // Slot 0 of this border is later replaced by the help book in addNavigation.
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);

        Player target = plugin.getServer().getPlayer(targetUuid);

        // For an offline target only the barrier and the controls are drawn; the storage rows,
        // armor and off-hand slots stay empty.
        if (target == null) {
            inventory.setItem(4, ItemBuilder.of(Material.BARRIER)
                    .name("<red>Player is offline")
                    .lore("<gray>Cannot view inventory of an offline player.")
                    .build());
            // Passing null switches the Clear and Ender chest lore to the offline line.
            addNavigation(null);
            return;
        }

        // Player slots 0-35 are shown in GUI slots 9-44
        for (int i = 0; i < 36; i++) {
            // Storage index i goes to GUI slot i + 9, e.g. index 0 to slot 9 and index 35 to slot
            // 44; handleClick subtracts the same 9.
            ItemStack item = target.getInventory().getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                inventory.setItem(i + 9, item.clone());
            }
        }

        // Armor row — slots 45-48 (armor indices: boots=0, legs=1, chest=2, helmet=3)
        ItemStack[] armor = target.getInventory().getArmorContents();
        // Armor is shown helmet first, so the array is read in reverse; handleClick undoes this
        // with 3 - (slot - 45).
        displayArmorSlot(45, armor[3], "Helmet");
        displayArmorSlot(46, armor[2], "Chestplate");
        displayArmorSlot(47, armor[1], "Leggings");
        displayArmorSlot(48, armor[0], "Boots");

        // Offhand — slot 50
        ItemStack offhand = target.getInventory().getItemInOffHand();
        // Only the type is tested here, since an empty off-hand comes back as an AIR stack.
        if (offhand.getType() != Material.AIR) {
            inventory.setItem(50, offhand.clone());
        } else {
            inventory.setItem(50, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                    .name("<gray>Offhand (empty)")
                    .build());
        }

        addNavigation(target);
    }

    /**
     * Puts a clone of the worn piece in guiSlot, or a labelled grey pane when the piece is null or
     * air; clicks on armor are judged by the live array, not by this pane.
     */
    private void displayArmorSlot(int guiSlot, ItemStack armor, String label) {
        if (armor == null || armor.getType() == Material.AIR) {
            inventory.setItem(guiSlot, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                    .name("<gray>" + label + " (empty)").build());
        } else {
            inventory.setItem(guiSlot, armor.clone());
        }
    }

    /**
     * Draws the bottom controls and the help book at slot 0; target only chooses between the
     * offline line and the click hint in the lore, and is null when the player is offline.
     */
    private void addNavigation(Player target) {
        inventory.setItem(49, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to player actions.")
                .build());

        inventory.setItem(51, ItemBuilder.of(Material.TNT)
                .name("<red><bold>Clear Inventory")
                .lore("<gray>Remove all items from this",
                      "<gray>player's inventory.",
                      target == null ? "<red>Player offline." : "<dark_gray>Left-click to confirm.")
                .build());

        inventory.setItem(52, ItemBuilder.of(Material.ENDER_CHEST)
                .name("<light_purple><bold>View Enderchest")
                .lore("<gray>Open this player's enderchest.",
                      target == null ? "<red>Player offline." : "<dark_gray>Click to open.")
                .build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close")
                .build());

        // Slot 0: info book
        inventory.setItem(0, ItemBuilder.of(Material.BOOK)
                .name("<white><bold>How to use")
                .lore("<gray>Left-click: <white>take item into your inventory",
                      "<gray>Right-click: <white>delete item from player",
                      "<gray>Shift-click: <white>give the item you are holding",
                      "<gray>Armor and offhand slots are clickable too.")
                .build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled first so no click moves real items by itself; all changes below are made on
        // the target's live inventory.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);

        int slot = event.getSlot();
        Player target = plugin.getServer().getPlayer(targetUuid);

        // Player inventory slots 9-44
        if (slot >= 9 && slot <= 44 && target != null) {
            int playerSlot = slot - 9; // maps 9-44 → 0-35
            // Read live rather than from the clicked copy, so the action applies to what the slot
            // holds now.
            ItemStack item = target.getInventory().getItem(playerSlot);

            // Shift is tested before the mouse button, so shift with either button gives rather
            // than takes or deletes.
            if (event.isShiftClick()) {
                // Give admin's held item into the clicked slot
                ItemStack giving = admin.getInventory().getItemInMainHand();
                if (giving.getType() == Material.AIR) {
                    plugin.getMessageUtil().send(admin, "inventory.nothing-in-hand");
                    return;
                }
                if (item != null && item.getType() != Material.AIR) {
                    plugin.getMessageUtil().send(admin, "inventory.slot-occupied");
                    return;
                }
                // The held stack is cloned into the target slot and the admin's hand emptied, so
                // the whole stack, e.g. 16 torches, moves once; the occupied check above keeps an
                // existing item from being overwritten.
                ItemStack copy = giving.clone();
                target.getInventory().setItem(playerSlot, copy);
                admin.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                plugin.getMessageUtil().send(admin, "inventory.item-given",
                        Map.of("player", targetName,
                               "item", formatMaterial(copy.getType()),
                               "amount", String.valueOf(copy.getAmount())));
                plugin.getStaffLogManager().log(admin, StaffLogManager.GIVE_ITEM, targetName,
                        copy.getAmount() + "x " + copy.getType().name()
                        + " placed in slot " + playerSlot);
                populate();
                return;
            }

            // Without shift, the slot must hold something; clicking an empty storage slot does
            // nothing.
            if (item == null || item.getType() == Material.AIR) return;

            if (event.isRightClick()) {
                target.getInventory().setItem(playerSlot, null);
                plugin.getMessageUtil().send(admin, "inventory.item-deleted",
                        Map.of("player", targetName, "item", formatMaterial(item.getType())));
                // Amount and enum name come from the stack read before removal, so the entry shows
                // what was deleted.
                plugin.getStaffLogManager().log(admin, StaffLogManager.INVENTORY_EDIT, targetName,
                        "Deleted " + item.getAmount() + "x " + item.getType().name());
            } else {
                // Take item
                if (!fits(admin, item)) {
                    plugin.getMessageUtil().send(admin, "inventory.admin-full");
                    return;
                }
                // The clone reaches the admin before the target's slot is emptied, and only after
                // fits has accepted the stack.
                admin.getInventory().addItem(item.clone());
                target.getInventory().setItem(playerSlot, null);
                plugin.getMessageUtil().send(admin, "inventory.item-stolen",
                        Map.of("player", targetName, "item", formatMaterial(item.getType())));
                plugin.getStaffLogManager().log(admin, StaffLogManager.INVENTORY_EDIT, targetName,
                        "Took " + item.getAmount() + "x " + item.getType().name());
            }
            populate();
            return;
        }

        // Armor slots (45-48) — only allow taking
        if (slot >= 45 && slot <= 48 && target != null) {
            ItemStack[] armor = target.getInventory().getArmorContents();
            // Reverses the display order: slot 45 gives 3 - 0 = 3 (helmet), 47 gives 3 - 2 = 1
            // (leggings), 48 gives 3 - 3 = 0 (boots).
            int armorIndex = 3 - (slot - 45); // slot 45=helmet(idx3), 46=chest(idx2), etc.
            if (armor[armorIndex] == null || armor[armorIndex].getType() == Material.AIR) return;
            if (!fits(admin, armor[armorIndex])) {
                plugin.getMessageUtil().send(admin, "inventory.admin-full");
                return;
            }
            admin.getInventory().addItem(armor[armorIndex].clone());
            // One entry of the array is cleared and the whole array written back with
            // setArmorContents, which empties only that piece on the target.
            armor[armorIndex] = null;
            target.getInventory().setArmorContents(armor);
            populate();
            return;
        }

        // Offhand slot 50
        if (slot == 50 && target != null) {
            ItemStack offhand = target.getInventory().getItemInOffHand();
            if (offhand.getType() == Material.AIR) return;
            if (!fits(admin, offhand)) {
                plugin.getMessageUtil().send(admin, "inventory.admin-full");
                return;
            }
            admin.getInventory().addItem(offhand.clone());
            // The off-hand is emptied with an AIR stack, the same form populate tests for.
            target.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
            populate();
            return;
        }

        switch (slot) {
            // Back leads to the per-player action menu, using the same UUID and name.
            case 49 -> plugin.getGuiManager().open(admin,
                    new PlayerActionGui(plugin, targetUuid, targetName));
            case 51 -> {
                // Clear inventory
                if (target == null) {
                    // Clearing needs the live target, so an offline player only gets a not-found
                    // message.
                    plugin.getMessageUtil().send(admin, "player-not-found",
                            Map.of("player", targetName));
                    return;
                }
                target.getInventory().clear();
                plugin.getMessageUtil().send(admin, "inventory.cleared",
                        Map.of("player", targetName));
                populate();
            }
            case 52 -> {
                // Open enderchest
                if (target == null) {
                    plugin.getMessageUtil().send(admin, "player-not-found",
                            Map.of("player", targetName));
                    return;
                }
                // The ender chest view gets the same UUID and name, and its Back button opens this
                // inventory view again.
                plugin.getGuiManager().open(admin,
                        new PlayerEnderchestGui(plugin, targetUuid, targetName));
            }
            case 53 -> admin.closeInventory();
        }
    }

    /**
     * Turns an enum name into message text, e.g. DIAMOND_SWORD becomes diamond sword.
     */
    private String formatMaterial(Material mat) {
        return mat.name().replace('_', ' ').toLowerCase();
    }
}
