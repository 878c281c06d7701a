// Stand-in for the Bukkit API (org.bukkit.command.CommandExecutor): only what this project calls.
package org.bukkit.command;

/** Runs a command; returning false shows the command's usage. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
