// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): only what this project calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/**
 * A player's inventory: slots 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate,
 * 39 helmet, 40 off hand. Adding items uses slots 0-35 only.
 */
public class PlayerInventory extends Inventory {

    private static final int STORAGE = 36;
    private static final int BOOTS = 36;
    private static final int OFF_HAND = 40;

    private final HumanEntity holder;
    private int heldItemSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 41, Component.text("Crafting"));
        this.holder = holder;
    }

    @Override
    public HumanEntity getHolder() {
        return holder;
    }

    @Override
    protected int getStorageSize() {
        return STORAGE;
    }

    /** @return boots, leggings, chestplate, helmet; null where nothing is worn */
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < 4; i++) armor[i] = getItem(BOOTS + i);
        return armor;
    }

    /** Takes boots, leggings, chestplate, helmet; missing entries empty their slot. */
    public void setArmorContents(ItemStack[] items) {
        // A null array empties all four slots and entries past the fourth are ignored; CraftBukkit
        // rejects an array longer than four.
        for (int i = 0; i < 4; i++) setItem(BOOTS + i, items != null && i < items.length ? items[i] : null);
    }

    /** @return the held stack, or an AIR stack when the hand is empty (never null) */
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    /** @return the off-hand stack, or an AIR stack when it is empty (never null) */
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /** @throws IllegalArgumentException when the slot is not a hotbar slot (0-8) */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldItemSlot = slot;
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }
}
