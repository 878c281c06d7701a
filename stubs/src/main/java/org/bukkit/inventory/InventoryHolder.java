// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): only what this project calls.
package org.bukkit.inventory;

/** Something that owns an inventory. */
public interface InventoryHolder {

    Inventory getInventory();
}
