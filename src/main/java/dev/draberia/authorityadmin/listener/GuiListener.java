package dev.draberia.authorityadmin.listener;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.Gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** Routes clicks in an open menu to its {@link Gui} and forgets the menu when it is closed. */
public class GuiListener implements Listener {

    private final AuthorityAdmin plugin;

    public GuiListener(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Gui gui = plugin.getGuiManager().getGui(player.getUniqueId());
        if (gui == null || gui.getInventory() == null) return;
        Inventory top = event.getView().getTopInventory();
        if (!top.equals(gui.getInventory())) return;

        if (top.equals(event.getClickedInventory())) {
            gui.handleClick(event);
        } else {
            // A click in the player's own inventory below the menu could shift-click or collect
            // items into the menu, so it is blocked as a whole.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        plugin.getGuiManager().closeGui(event.getPlayer().getUniqueId());
    }
}
