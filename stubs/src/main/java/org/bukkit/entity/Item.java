// Stand-in for the Bukkit API (org.bukkit.entity.Item): only what this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** An item stack lying on the ground. */
public class Item extends Entity {

    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(UUID.randomUUID(), location);
        this.itemStack = itemStack;
    }

    @Override
    public EntityType getType() {
        return EntityType.ITEM;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
