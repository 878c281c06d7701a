// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): only what this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A click on a slot of an open view. Raw slots count the top inventory first, then the player's
 * inventory: its 27 storage slots, then the hotbar.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarKey = hotbarKey;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    /** The slot index inside the clicked inventory. */
    public int getSlot() {
        int topSize = transaction.getTopInventory().getSize();
        if (rawSlot < topSize) return rawSlot;
        int slot = rawSlot - topSize;
        if (transaction.getBottomInventory() instanceof PlayerInventory) {
            // Storage rows come first in raw numbering, the hotbar (slots 0-8) last.
            return slot >= 27 ? slot - 27 : slot + 9;
        }
        return slot;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < transaction.getTopInventory().getSize()
                ? transaction.getTopInventory() : transaction.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The number key pressed (0-8) for a NUMBER_KEY click, otherwise -1. */
    public int getHotbarButton() {
        return hotbarKey;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
