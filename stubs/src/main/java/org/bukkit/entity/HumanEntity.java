// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A human: an inventory, an ender chest, the item on the cursor and the open view. With nothing
 * open, the view is the player's own inventory under the crafting grid, as on a real server.
 */
public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(null, 27, Component.text("Ender Chest"));
    private final InventoryView defaultView;
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(UUID uuid, Location location) {
        super(uuid, location);
        defaultView = new InventoryView(new Inventory(null, 5, Component.text("Crafting")), inventory, this,
                Component.text("Crafting"));
        openView = defaultView;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    /** Never null: with no inventory open this is the player's own inventory view. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Whether an inventory other than the player's own is open (read by the host's console). */
    public boolean hasInventoryOpen() {
        return openView != defaultView;
    }

    /** Closes what is open first (InventoryCloseEvent), then shows the inventory above the player's own. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        // No InventoryOpenEvent is fired; Bukkit fires one and returns null when it is cancelled.
        openView = new InventoryView(inventory, this.inventory, this, inventory.title());
        return openView;
    }

    /** Fires InventoryCloseEvent for an open inventory; the item on the cursor goes back into the inventory. */
    public void closeInventory() {
        if (openView == defaultView) return;
        InventoryView closing = openView;
        openView = defaultView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (cursor != null) {
            ItemStack held = cursor;
            cursor = null;
            inventory.addItem(held).values().forEach(rest -> getWorld().dropItem(getLocation(), rest));
        }
    }

    public ItemStack getItemOnCursor() {
        // Null when empty; Bukkit returns an AIR stack instead, never null.
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType().isAir() ? null : item;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }
}
