/*
 * This menu gives one full stack of a chosen item to an online player. open creates a fresh
 * 36-slot inventory each time and fills it through populate. handleClick cancels every click, then
 * maps the clicked slot back to an item by its index in the two parallel arrays and passes it to
 * give. give finds the target again on each click, adds the stack, reports how much actually
 * landed and writes that amount to the staff log.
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
 * A fixed menu of common items; a click gives one full stack of it to the online target.
 *
 * Layout (36 slots):
 *  Row 0:  border, [4] player head
 *  Rows 1-2: [10-16] and [19-25] items
 *  Row 3:  [27] Back  [31] Close
 */
public class GiveItemGui extends Gui {

    private static final int SIZE = 36;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /** ITEMS[i] sits in ITEM_SLOTS[i]. */
    private static final Material[] ITEMS = {
        Material.DIAMOND, Material.IRON_INGOT, Material.GOLD_INGOT, Material.EMERALD,
        Material.COAL, Material.GOLDEN_APPLE, Material.BREAD,
        Material.COOKED_BEEF, Material.TORCH, Material.OAK_LOG, Material.COBBLESTONE,
        Material.ENDER_PEARL, Material.ARROW, Material.EXPERIENCE_BOTTLE,
    };
    /**
     * Must keep the same length and order as ITEMS. populate indexes ITEM_SLOTS by ITEMS' index,
     * and handleClick indexes ITEMS by ITEM_SLOTS' index, so a longer array on either side throws
     * ArrayIndexOutOfBoundsException. Both hold 14 entries, the seven inner slots of rows 1 and 2.
     */
    private static final int[] ITEM_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};

    private final UUID targetUuid;
    private final String targetName;

    public GiveItemGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player player) {
        String rawTitle = plugin.getConfig().getString("gui.give-item-title", "<dark_gray>Give Item: <white>{player}");
        // {player} is replaced in the raw config text before MiniMessage parses it, so the title
        // is one deserialized component.
        this.inventory = Bukkit.createInventory(null, SIZE, MM.deserialize(rawTitle.replace("{player}", targetName)));
        populate();
        player.openInventory(inventory);
    }

    private void populate() {
        // Every slot gets a border pane first; the setItem calls that follow overwrite the slots
        // that carry buttons. No clear is needed because open always builds a new inventory before
        // calling this.
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, border);

        // The head is built from the offline handle, so it is shown even when the target is no
        // longer online.
        inventory.setItem(4, ItemBuilder.skull(Bukkit.getOfflinePlayer(targetUuid))
                .name("<white><bold>" + targetName)
                .lore("<gray>Click an item to give one stack.").build());

        for (int i = 0; i < ITEMS.length; i++) {
            // The amount shown is the material's max stack size, the same number give puts into
            // the stack. For example, DIAMOND shows 64 and ENDER_PEARL shows 16.
            inventory.setItem(ITEM_SLOTS[i], ItemBuilder.of(ITEMS[i])
                    .name("<green>" + titleCase(ITEMS[i]))
                    .lore("<gray>Amount: <white>" + ITEMS[i].getMaxStackSize(),
                          "<dark_gray>Click to give to " + targetName + ".").build());
        }

        inventory.setItem(27, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to player actions.").build());
        inventory.setItem(31, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled before anything else, so no item can be taken out of the menu from any slot,
        // border panes included.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        plugin.getGuiManager().playClickSound(staff);

        int slot = event.getSlot();
        switch (slot) {
            case 27 -> plugin.getGuiManager().open(staff, new PlayerActionGui(plugin, targetUuid, targetName));
            case 31 -> staff.closeInventory();
            // This is a linear search over the 14 item slots. Border and head slots match none of
            // them, and a click on them does nothing beyond the sound.
            default -> {
                for (int i = 0; i < ITEM_SLOTS.length; i++) {
                    if (ITEM_SLOTS[i] == slot) give(staff, ITEMS[i]);
                }
            }
        }
    }

    private void give(Player staff, Material material) {
        // Looked up per click: the target may have left since the menu opened.
        Player target = plugin.getServer().getPlayer(targetUuid);
        if (target == null) {
            plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
        }
        int stack = material.getMaxStackSize();
        // Whatever does not fit is not given, so only the part that landed is reported and logged.
        int left = target.getInventory().addItem(new ItemStack(material, stack)).values().stream()
                .mapToInt(ItemStack::getAmount).sum();
        // addItem returns the leftovers that did not fit. For example, with room for only 40
        // diamonds, 24 are left over and given becomes 64 - 24 = 40.
        int given = stack - left;
        // A result of 0 means not a single item fit. In that case nothing is reported as given and
        // nothing is logged.
        if (given == 0) {
            plugin.getMessageUtil().send(staff, "give.inventory-full", Map.of("player", targetName)); return;
        }
        plugin.getMessageUtil().send(staff, "inventory.item-given",
                Map.of("player", targetName, "item", formatMaterial(material), "amount", String.valueOf(given)));
        // The log records the amount that actually landed, not the full stack size.
        plugin.getStaffLogManager().log(staff, StaffLogManager.GIVE_ITEM, targetName,
                given + "x " + material.name() + " from the give menu");
    }

    /** GOLDEN_APPLE becomes "Golden Apple", for the button names. */
    private String titleCase(Material mat) {
        // formatMaterial splits the name into words. Each word has its first letter upper-cased
        // and is joined with single spaces, so "experience bottle" becomes "Experience Bottle".
        // charAt(0) needs non-empty words, which holds for the names of the listed materials.
        StringBuilder sb = new StringBuilder();
        for (String word : formatMaterial(mat).split(" ")) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * The lower-case form is used in the chat message for a give, and titleCase builds on it for
     * the button names.
     */
    private String formatMaterial(Material mat) {
        // For example, GOLDEN_APPLE becomes "golden apple".
        return mat.name().replace('_', ' ').toLowerCase();
    }
}
