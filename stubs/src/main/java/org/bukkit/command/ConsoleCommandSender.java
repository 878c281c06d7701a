// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): only what this project calls.
package org.bukkit.command;

/** The server console, which holds every permission. */
public interface ConsoleCommandSender extends CommandSender {
}
