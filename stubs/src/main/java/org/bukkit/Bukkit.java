// Stand-in for the Bukkit API (org.bukkit.Bukkit): only what this project calls.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

/** Static access to the one running server. */
public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Set when a server starts and cleared (null) when it stops, so another can start later. */
    public static void setServer(Server server) {
        // Real Bukkit throws if a server is already set; this stub overwrites.
        Bukkit.server = server;
    }

    public static Logger getLogger() { return server.getLogger(); }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return server.createInventory(owner, size, title);
    }

    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
}
