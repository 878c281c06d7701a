// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): only what this project calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

/** Anyone who can run commands and receive messages: a player or the console. */
public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(Component message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isOp();
}
