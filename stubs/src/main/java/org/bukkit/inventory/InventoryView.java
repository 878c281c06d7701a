// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): only what this project calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

/**
 * An open inventory screen: the top inventory above the player's own. Raw slots count the top
 * inventory first, then the player's 27 storage slots, then the hotbar.
 */
public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final Component title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, Component title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return bottom; }

    public HumanEntity getPlayer() { return player; }

    public Component title() { return title; }

    /** The slot inside the inventory that holds this raw slot. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        if (bottom instanceof PlayerInventory) {
            return slot >= 27 ? slot - 27 : slot + 9;
        }
        return slot;
    }

    /**
     * Raw slot -999 (outside the window) is not special-cased here, while Bukkit returns null for
     * it.
     */
    public ItemStack getItem(int rawSlot) {
        return inventoryOf(rawSlot).getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        inventoryOf(rawSlot).setItem(convertSlot(rawSlot), item);
    }

    private Inventory inventoryOf(int rawSlot) {
        return rawSlot < top.getSize() ? top : bottom;
    }
}
