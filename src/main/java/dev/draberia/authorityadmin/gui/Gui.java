package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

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
}
