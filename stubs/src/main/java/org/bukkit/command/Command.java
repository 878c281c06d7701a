// Stand-in for the Bukkit API (org.bukkit.command.Command): only what this project calls.
package org.bukkit.command;

/** A named command with a permission and usage text. */
public abstract class Command {

    private final String name;
    private String usageMessage;
    private String permission;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }

    public String getUsage() { return usageMessage; }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public void setPermission(String permission) { this.permission = permission; }

    /** True when the sender holds this command's permission (or it needs none). */
    public boolean testPermissionSilent(CommandSender target) {
        // Taken as one permission; Bukkit splits on ';' and accepts any part.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }
}
