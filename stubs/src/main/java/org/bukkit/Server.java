// Stand-in for the Bukkit API (org.bukkit.Server): only what this project calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server. */
public interface Server {

    String getName();

    String getBukkitVersion();

    int getPort();

    Logger getLogger();

    int getMaxPlayers();

    /** Average ticks per second over the last 1, 5 and 15 minutes. */
    double[] getTPS();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /** The online player with this name, or else the one whose name starts with it. */
    Player getPlayer(String name);

    /** The online player with exactly this name (any case). */
    Player getPlayerExact(String name);

    /** Never null: a player the server never saw has an offline-mode UUID and no history. */
    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    /** The player of this name if the server has seen them, else null. */
    OfflinePlayer getOfflinePlayerIfCached(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);

    /** Runs a command line (without the slash) as the sender; false when no such command exists. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    /** Sends the message to every online player and the console; returns how many players got it. */
    int broadcast(Component message);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    boolean isPrimaryThread();
}
