/*
 * Builds the main admin menu from the "main" definition on top of ConfigurableGui. open draws the
 * menu once, then loads the open-report count asynchronously and redraws on the server thread.
 * placeholders supplies live values such as TPS, player counts, memory, integration states and
 * update status for the menu text, and isActive decides which action items show as active.
 * onAction routes each clicked action to another GUI, an in-place toggle followed by a redraw, a
 * chat prompt or a full reload. The report count is the only state kept between draws.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.menu.ConfigurableGui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The AuthorityAdmin main menu, built from the {@code main} menu definition,
 * with shared config-driven actions plus live server stats.
 */
public class MainAdminGui extends ConfigurableGui {

    /**
     * Holds -1 until the report count has loaded; while negative, placeholders shows an ellipsis
     * and the "reports" action is not active.
     */
    private int openReports = -1;

    public MainAdminGui(AuthorityAdmin plugin) {
        super(plugin, "main");
    }

    @Override
    public void open(Player player) {
        super.open(player);
        // If the superclass did not create an inventory there is nothing to redraw, so the report
        // lookup is skipped.
        if (inventory == null) return;
        // Fetch the open-report count for the stats item, then redraw.
        plugin.getDatabaseManager().getOpenReportCount().thenAccept(count ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // The scheduler hop moves the count back onto the server thread before the
                    // inventory is touched; a viewer who has logged off by then is skipped.
                    if (!player.isOnline()) return;
                    // Guard: the menu may have been closed while the count loaded -
                    // don't resurrect a dead inventory and re-attach a live GUI.
                    if (!player.getOpenInventory().getTopInventory().equals(inventory)) return;
                    // Stored before render so that placeholders and isActive read the new count
                    // during the same redraw.
                    openReports = count;
                    render(player);
                })
        );
    }

    @Override
    protected Map<String, String> placeholders(Player viewer) {
        Map<String, String> map = new HashMap<>();
        Server server = plugin.getServer();
        // Counts only players holding the authorityadmin.admin permission.
        long staffOnline = server.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("authorityadmin.admin")).count();

        // Indexes 0, 1 and 2 are read as the 1, 5 and 15 minute averages. Only the first one
        // decides the colour.
        double[] tps = server.getTPS();
        map.put("version", plugin.getDescription().getVersion());
        map.put("tps", formatTps(tps[0]));
        map.put("tps_color", tpsColor(tps[0]));
        map.put("tps_5m", formatTps(tps[1]));
        map.put("tps_15m", formatTps(tps[2]));
        map.put("online", String.valueOf(server.getOnlinePlayers().size()));
        map.put("max_players", String.valueOf(server.getMaxPlayers()));
        map.put("staff_online", String.valueOf(staffOnline));

        Runtime rt = Runtime.getRuntime();
        // Dividing by 1048576 (1024 × 1024) converts bytes to MiB, truncating. For example,
        // 1,610,612,736 used bytes gives 1536.
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / 1048576;
        long maxMb = rt.maxMemory() / 1048576;
        // Guard the division so a zero maximum never throws.
        int memPct = maxMb == 0 ? 0 : (int) (usedMb * 100 / maxMb);
        map.put("memory_used", String.valueOf(usedMb));
        map.put("memory_max", String.valueOf(maxMb));
        map.put("memory_percent", String.valueOf(memPct));
        // Thresholds run from below 60 (green), to 60 to 84 (yellow), to 85 and up (red). For
        // example, 1536 of 2048 MiB is 75%, which is yellow.
        map.put("memory_color", memPct < 60 ? "<green>" : memPct < 85 ? "<yellow>" : "<red>");

        // Shows an ellipsis while the count is still -1 and the async lookup in open has not
        // finished.
        map.put("open_reports", openReports < 0 ? "…" : String.valueOf(openReports));
        map.put("mc_version", server.getBukkitVersion());
        // Uses the first world the server lists, or "none" when the list is empty.
        map.put("world", server.getWorlds().isEmpty() ? "none" : server.getWorlds().get(0).getName());

        map.put("economy_name", plugin.getEconomyManager().isEnabled()
                ? plugin.getEconomyManager().getEconomy().getName() : "Not available");
        map.put("discord_status", plugin.getDiscordManager().isEnabled() ? "ON" : "OFF");
        map.put("papi_status", server.getPluginManager().isPluginEnabled("PlaceholderAPI") ? "ON" : "OFF");
        map.put("sync_status", plugin.getSyncManager().isEnabled() ? "ON" : "OFF");
        // Identifier of this server, so servers can be told apart in cross-server mode.
        map.put("server_id", plugin.getServerId());
        // The latest version is read only when an update is reported, and is shown after a "v".
        map.put("update_status", plugin.getUpdateChecker().isUpdateAvailable()
                ? "<yellow>⚠ Update available: v" + plugin.getUpdateChecker().getLatestVersion()
                : "<green>✔ Plugin is up to date.");
        return map;
    }

    @Override
    protected boolean isActive(String action, Player viewer) {
        // Any action not listed here is never shown as active. "reports" needs at least one open
        // report, so the -1 loading value also reads as inactive.
        return switch (action) {
            case "admin-mode" -> plugin.getAdminModeManager().isAdminMode(viewer.getUniqueId());
            case "vanish" -> plugin.getVanishManager().isVanished(viewer.getUniqueId());
            case "spectator" -> plugin.getSpectatorManager().isSpectating(viewer.getUniqueId());
            case "reports" -> openReports > 0;
            case "economy" -> plugin.getEconomyManager().isEnabled();
            case "discord" -> plugin.getDiscordManager().isEnabled();
            case "papi" -> viewer.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
            // Glows while cross-server sync is enabled.
            case "sync" -> plugin.getSyncManager().isEnabled();
            default -> false;
        };
    }

    @Override
    protected void onAction(Player player, String action, InventoryClickEvent event) {
        // Navigation goes through GuiManager.open so the new menu is registered for the viewer.
        // Toggles stay in this instance and call render so the new state shows at once.
        switch (action) {
            case "player-management" -> plugin.getGuiManager().open(player, new PlayerListGui(plugin));
            case "server-management" -> plugin.getGuiManager().open(player, new ServerManagementGui(plugin));
            case "reports" -> plugin.getGuiManager().open(player, new ReportsGui(plugin));
            case "online-staff" -> plugin.getGuiManager().open(player, new OnlineStaffGui(plugin));
            case "history" -> plugin.getGuiManager().open(player,
                    new PlayerListGui(plugin, PlayerListGui.Mode.HISTORY));

            case "admin-mode" -> {
                plugin.getAdminModeManager().toggle(player);
                // Redraws so the admin-mode item's active state matches the toggle.
                render(player);
            }
            case "vanish" -> {
                if (plugin.getVanishManager().isVanished(player.getUniqueId())) {
                    plugin.getVanishManager().unvanish(player);
                } else {
                    plugin.getVanishManager().vanish(player);
                }
                render(player);
            }
            case "economy" -> {
                // With economy disabled the click does nothing and the menu stays open.
                if (!plugin.getEconomyManager().isEnabled()) return;
                plugin.getGuiManager().open(player, new PlayerListGui(plugin, PlayerListGui.Mode.ECONOMY));
            }
            case "staff-chat" -> {
                // Close the inventory first so the "type your message" prompt
                // is actually visible while the chat prompt is pending.
                player.closeInventory();
                // The message is sent from a task scheduled on the server thread, not from inside
                // the input callback itself.
                plugin.getInputManager().await(player, "gui.input-prompt-staffchat", (s, input) ->
                        plugin.getServer().getScheduler().runTask(plugin,
                                () -> plugin.getStaffChatService().send(s, input)));
            }

            case "staff-log" -> plugin.getGuiManager().open(player, new StaffLogGui(plugin));

            case "spectator" -> {
                plugin.getSpectatorManager().toggle(player);
                // Close on success; if the toggle was refused the menu stays open.
                if (plugin.getSpectatorManager().isSpectating(player.getUniqueId())) {
                    player.closeInventory();
                } else {
                    render(player);
                }
            }

            case "mining" -> plugin.getGuiManager().open(player,
                    new PlayerListGui(plugin, PlayerListGui.Mode.MINING));

            // reloadConfig runs first, ahead of the message, menu and Discord reloads. After
            // confirming and logging, a new MainAdminGui is opened instead of calling render, so
            // the menu is built again from the freshly loaded definition.
            case "reload" -> {
                plugin.reloadConfig();
                plugin.getMessageUtil().loadMessages();
                plugin.getMenuRegistry().load();
                plugin.getDiscordManager().reload();
                plugin.getMessageUtil().send(player, "reloaded");
                plugin.getStaffLogManager().log(player, StaffLogManager.RELOAD, null, "Reloaded from panel");
                plugin.getGuiManager().open(player, new MainAdminGui(plugin));
            }
            case "close" -> player.closeInventory();
            default -> { /* unknown action - ignore */ }
        }
    }

    /**
     * Caps the value at 20 and keeps one decimal: 20.3 gives "20.0" and 18.46 gives "18.5".
     * String.format uses the default locale, so the decimal mark can vary by host.
     */
    private String formatTps(double tps) {
        return String.format("%.1f", Math.min(tps, 20.0));
    }

    private String tpsColor(double tps) {
        // Uses the uncapped value. 19 and above is green, 15 up to below 19 is yellow, and
        // anything lower is red.
        return tps >= 19 ? "<green>" : tps >= 15 ? "<yellow>" : "<red>";
    }
}
