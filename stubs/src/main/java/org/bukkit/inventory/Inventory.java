// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): only what this project calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

/**
 * A fixed number of slots. Empty slots hold null; air or a zero amount put into a slot empties it.
 * setItem stores a copy, getItem returns the stored stack itself (changes to it show in the slot).
 */
public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The title shown when this inventory is opened (the view takes it from here). */
    public Component title() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    /** Slots that addItem uses; all of them here. */
    protected int getStorageSize() {
        return contents.length;
    }

    /** @return the stack in the slot, or null when it is empty */
    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = isEmpty(item) ? null : item.clone();
    }

    /**
     * Adds the items, filling partial stacks of the same item first, then empty slots.
     *
     * @return what did not fit, keyed by the argument's index; empty when everything fitted
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null item is skipped here, unlike Bukkit, which throws IllegalArgumentException
            // for it.
            if (isEmpty(item)) continue;
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack present = contents[slot];
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(remaining, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, max));
                    contents[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    public boolean contains(Material material) {
        for (ItemStack item : contents) {
            if (item != null && item.getType() == material) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        for (ItemStack item : contents) {
            if (item != null) return false;
        }
        return true;
    }

    /** @return every slot in order, null for empty ones */
    public ItemStack[] getContents() {
        return Arrays.copyOf(contents, contents.length);
    }

    /** @return the slots that addItem uses, in order, null for empty ones */
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(contents, getStorageSize());
    }

    /** @throws IllegalArgumentException when there are more items than slots */
    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected "
                    + contents.length + " or less");
        }
        for (int slot = 0; slot < contents.length; slot++) {
            setItem(slot, slot < items.length ? items[slot] : null);
        }
    }

    public void clear(int index) {
        contents[index] = null;
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
