// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): only what this project calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml and run by the plugin's executor. */
public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    /**
     * Refuses a sender without the permission, otherwise runs the executor; a false result sends
     * the usage with {@code <command>} replaced by the label typed.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "': " + owningPlugin.getName() + " is disabled.");
            return false;
        }
        if (!testPermissionSilent(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        // No executor gives false with no usage sent; Bukkit's default executor is the owning
        // plugin.
        if (executor == null) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public Plugin getPlugin() { return owningPlugin; }
}
