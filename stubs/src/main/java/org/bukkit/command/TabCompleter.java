// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter): only what this project calls.
package org.bukkit.command;

import java.util.List;

/** Suggests completions for a command's last argument. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
