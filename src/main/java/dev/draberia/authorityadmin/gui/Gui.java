package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One screen of the admin menus. Screens are opened through {@link GuiManager#open}, which
 * registers them so GuiListener hands them the clicks made in their inventory.
 */
public abstract class Gui {

    protected final AuthorityAdmin plugin;
    /** Created by {@link #open}; null until then. */
    protected Inventory inventory;

    protected Gui(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Builds the inventory and shows it to the player. */
    public abstract void open(Player player);

    /** Receives every click in this screen's inventory; implementations cancel what they handle. */
    public abstract void handleClick(InventoryClickEvent event);

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Whether the whole stack fits in the player's storage slots, counting the room left in similar
     * stacks, so a take can be refused before any part of it is added.
     */
    protected static boolean fits(Player player, ItemStack item) {
        int room = 0;
        for (ItemStack present : player.getInventory().getStorageContents()) {
            // An empty slot takes a full stack; a similar stack of 50 out of 64 takes 14 more.
            if (present == null || present.getType().isAir()) room += item.getMaxStackSize();
            else if (present.isSimilar(item)) room += Math.max(0, item.getMaxStackSize() - present.getAmount());
        }
        // Only storage contents are counted, so armour and off-hand slots never add room.
        return room >= item.getAmount();
    }
}
