/*
 * Writes staff actions to the database through the plugin's database manager and reads them back
 * in pages. Writing is fire-and-forget: the staff-log.enabled switch is checked on each call, and
 * a failed write only logs a warning. purgeOldEntries removes rows older than the retention
 * window.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.StaffLogEntry;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Persistent, queryable record of privileged staff actions, each tagged with
 * one of the action types below.
 */
public class StaffLogManager {

    /**
     * These are the tags stored with each entry; some stored values differ from the constant
     * names, for example INVENTORY_OPEN is stored as INV_OPEN.
     */
    public static final String CONSOLE_COMMAND = "CONSOLE_CMD";
    public static final String BROADCAST = "BROADCAST";
    public static final String GIVE_ITEM = "GIVE_ITEM";
    public static final String ECONOMY = "ECONOMY";
    public static final String INVENTORY_OPEN = "INV_OPEN";
    public static final String INVENTORY_EDIT = "INV_EDIT";
    public static final String ENDERCHEST_OPEN = "ENDER_OPEN";
    public static final String TELEPORT = "TELEPORT";
    public static final String HEAL = "HEAL";
    public static final String FLY = "FLY";
    public static final String POTION = "POTION";
    public static final String FREEZE = "FREEZE";
    public static final String VANISH = "VANISH";
    public static final String ADMIN_MODE = "ADMIN_MODE";
    public static final String SPECTATOR = "SPECTATOR";
    public static final String ORE_VISION = "ORE_VISION";
    public static final String MINING_ALERT = "XRAY_ALERT";
    public static final String WORLD_CONTROL = "WORLD";
    public static final String ENTITY_PURGE = "ENTITY_PURGE";
    public static final String PUNISH = "PUNISH";
    public static final String REVOKE = "REVOKE";
    public static final String REPORT_STATUS = "REPORT";
    public static final String RELOAD = "RELOAD";

    private final AuthorityAdmin plugin;

    public StaffLogManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("staff-log.enabled", true);
    }

    /**
     * Player senders are logged by name and every other sender as Console.
     */
    public void log(CommandSender staff, String action, String targetName, String details) {
        if (!isEnabled()) return;
        String staffName = (staff instanceof Player p) ? p.getName() : "Console";
        log(staffName, action, targetName, details);
    }

    /**
     * Returns before any database call when disabled. The write's future is not returned to the
     * caller, and a failure only logs a warning with the exception message.
     */
    public void log(String staffName, String action, String targetName, String details) {
        if (!isEnabled()) return;
        plugin.getDatabaseManager()
                .addStaffLog(staffName, action, targetName, details, plugin.getServerId())
                .exceptionally(e -> {
                    plugin.getLogger().warning("Failed to write staff log entry: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Delegates to the database manager, which applies the filter, limit and offset.
     */
    public CompletableFuture<List<StaffLogEntry>> query(String staffFilter, int limit, int offset) {
        return plugin.getDatabaseManager().getStaffLog(staffFilter, limit, offset);
    }

    public CompletableFuture<Integer> count(String staffFilter) {
        return plugin.getDatabaseManager().countStaffLog(staffFilter);
    }

    /** Prunes entries older than the configured retention window (days). */
    public void purgeOldEntries() {
        int days = plugin.getConfig().getInt("staff-log.retention-days", 30);
        // A zero or negative retention turns pruning off.
        if (days <= 0) return;
        // The long cast keeps the product from overflowing: for 30 days it is 2,592,000,000 ms,
        // above the int maximum of 2,147,483,647.
        long cutoff = System.currentTimeMillis() - (long) days * 24 * 60 * 60 * 1000;
        plugin.getDatabaseManager().purgeStaffLogBefore(cutoff).thenAccept(removed -> {
            // Reports only when rows were actually removed.
            if (removed > 0) {
                plugin.getLogger().info("Pruned " + removed + " staff log entr(ies) older than " + days + " days.");
            }
        });
    }
}
