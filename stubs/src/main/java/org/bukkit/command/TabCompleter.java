// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter): only what this project calls.
package org.bukkit.command;

/** Suggests completions for a command's last argument. */
public interface TabCompleter {
}
