/*
 * Builds a server and world control panel for staff on top of the configurable "server" layout.
 * placeholders supplies the values the layout displays: server TPS, player counts, memory, the
 * viewer's current world's time, weather and entity counts, plus a short player list. onAction
 * maps each clicked action string to a world, entity, teleport, broadcast or console operation.
 * Each world and entity operation acts on the world the staffer stands in, messages them a result,
 * writes a staff log entry and calls render so the refreshed placeholders show the change.
 * Broadcast and console actions close the menu and wait for chat input instead.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.menu.ConfigurableGui;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Server & world tooling panel (layout {@code server}).
 *
 * <p>Time and weather commands only affect the world the staffer is currently standing in. Mob,
 * item and arrow removal apply to the same world.</p>
 */
public class ServerManagementGui extends ConfigurableGui {

    public ServerManagementGui(AuthorityAdmin plugin) {
        super(plugin, "server");
    }

    private World targetWorld(Player viewer) {
        return viewer.getWorld();
    }

    /**
     * Rebuilt on each call, so the values reflect the moment of rendering. The TPS text is capped
     * at 20.0, but the colour uses the uncapped first getTPS entry: 20.3 shows "20.0" in green,
     * 17.0 is yellow (at least 15 but under 19), and 14.2 is red.
     */
    @Override
    protected Map<String, String> placeholders(Player viewer) {
        Map<String, String> map = new HashMap<>();
        Server server = plugin.getServer();
        World world = targetWorld(viewer);

        double[] tps = server.getTPS();
        map.put("tps", String.format("%.1f", Math.min(tps[0], 20.0)));
        map.put("tps_color", tps[0] >= 19.0 ? "<green>" : tps[0] >= 15.0 ? "<yellow>" : "<red>");
        map.put("online", String.valueOf(server.getOnlinePlayers().size()));
        map.put("max_players", String.valueOf(server.getMaxPlayers()));
        map.put("mc_version", server.getBukkitVersion());

        Runtime rt = Runtime.getRuntime();
        // Dividing by 1048576 converts bytes to MiB with truncation: 1610612736 used bytes gives
        // "1536".
        map.put("memory_used", String.valueOf((rt.totalMemory() - rt.freeMemory()) / 1048576));
        map.put("memory_max", String.valueOf(rt.maxMemory() / 1048576));

        long time = world.getTime();
        map.put("world", world.getName());
        // Splits the 0–23999 day into four 6000-tick bands, so 13000 reads "Dusk". The labels
        // differ from the action buttons: time-day sets 0, which reads "Dawn" here.
        map.put("world_time", time < 6000 ? "Dawn" : time < 12000 ? "Day" : time < 18000 ? "Dusk" : "Night");
        map.put("world_ticks", String.valueOf(time));
        // Thunder is checked before storm, so a thundering world reports "Thunder" rather than
        // "Rain".
        map.put("world_weather", world.isThundering() ? "Thunder" : world.hasStorm() ? "Rain" : "Clear");
        map.put("entities", String.valueOf(world.getEntityCount()));
        map.put("chunks", String.valueOf(world.getLoadedChunks().length));

        map.put("player_list", buildPlayerList());
        return map;
    }

    /**
     * Lists at most ten names in iteration order and appends "(vanished)" to players the vanish
     * manager hides. The eleventh player triggers the suffix and stops the loop: with 13 online
     * the result is ten names followed by " and 3 more", while exactly ten online gives no suffix.
     */
    private String buildPlayerList() {
        Collection<? extends Player> players = plugin.getServer().getOnlinePlayers();
        if (players.isEmpty()) {
            return "No players online";
        }
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (Player p : players) {
            if (shown >= 10) {
                sb.append(" and ").append(players.size() - shown).append(" more");
                break;
            }
            if (shown > 0) {
                sb.append(", ");
            }
            sb.append(p.getName());
            if (plugin.getVanishManager().isVanished(p.getUniqueId())) {
                sb.append(" (vanished)");
            }
            shown++;
        }
        return sb.toString();
    }

    @Override
    protected void onAction(Player staff, String action, InventoryClickEvent event) {
        // Resolved once per click, so every branch acts on the world the staffer stands in at that
        // moment. Unknown action strings fall through to the empty default and do nothing.
        World world = targetWorld(staff);
        switch (action) {
            case "time-day" -> setTime(staff, world, 0L, "Day");
            case "time-noon" -> setTime(staff, world, 6000L, "Noon");
            case "time-sunset" -> setTime(staff, world, 12000L, "Sunset");
            case "time-night" -> setTime(staff, world, 18000L, "Night");
            case "weather-clear" -> setWeather(staff, world, false, false, "Clear");
            case "weather-rain" -> setWeather(staff, world, true, false, "Rain");
            case "weather-thunder" -> setWeather(staff, world, true, true, "Thunder");
            // The four purge branches share one pattern: the count is both the message placeholder
            // and part of the ENTITY_PURGE log text, and render refreshes the entity count shown
            // in the panel.
            case "kill-hostiles" -> {
                int killed = killEntities(world, false);
                plugin.getMessageUtil().send(staff, "server.killed-hostiles", Map.of("count", String.valueOf(killed)));
                plugin.getStaffLogManager().log(staff, StaffLogManager.ENTITY_PURGE, null, "Killed " + killed + " hostile mob(s) in " + world.getName());
                render(staff);
            }
            case "kill-all-mobs" -> {
                int killed = killEntities(world, true);
                plugin.getMessageUtil().send(staff, "server.killed-mobs", Map.of("count", String.valueOf(killed)));
                plugin.getStaffLogManager().log(staff, StaffLogManager.ENTITY_PURGE, null, "Killed " + killed + " mob(s) in " + world.getName());
                render(staff);
            }
            case "remove-items" -> {
                int removed = removeItems(world);
                plugin.getMessageUtil().send(staff, "server.removed-items", Map.of("count", String.valueOf(removed)));
                plugin.getStaffLogManager().log(staff, StaffLogManager.ENTITY_PURGE, null, "Removed " + removed + " ground item(s) in " + world.getName());
                render(staff);
            }
            case "remove-arrows" -> {
                int removed = removeArrows(world);
                plugin.getMessageUtil().send(staff, "server.removed-arrows", Map.of("count", String.valueOf(removed)));
                plugin.getStaffLogManager().log(staff, StaffLogManager.ENTITY_PURGE, null, "Removed " + removed + " arrow(s) in " + world.getName());
                render(staff);
            }
            // Skips the staffer, so the reported count excludes them; with five players online,
            // including the staffer, it reports 4. Players in other worlds are moved too, because
            // the target is the staffer's location rather than a world check.
            case "teleport-all" -> {
                int moved = 0;
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    if (p.equals(staff)) {
                        continue;
                    }
                    p.teleport(staff.getLocation());
                    moved++;
                }
                plugin.getMessageUtil().send(staff, "server.teleport-all", Map.of("count", String.valueOf(moved)));
                plugin.getStaffLogManager().log(staff, StaffLogManager.TELEPORT, null, "Teleported " + moved + " player(s) to their location");
                render(staff);
            }
            // The menu is closed first so the staffer can type into chat. The input callback is
            // pushed onto the main thread with runTask, because broadcasting and logging go
            // through the Bukkit API.
            case "broadcast" -> {
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-broadcast", (s, input) ->
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            plugin.getServer().broadcast(plugin.getMessageUtil().parse(input));
                            plugin.getMessageUtil().send(s, "server.broadcast-sent");
                            plugin.getStaffLogManager().log(s, StaffLogManager.BROADCAST, null, input);
                        }));
            }
            case "console-command" -> {
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-console", (s, input) ->
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Logged before dispatch, so the command text is recorded even if
                            // dispatching it fails. The command runs as the console sender, not as
                            // the staffer.
                            plugin.getStaffLogManager().log(s, StaffLogManager.CONSOLE_COMMAND, null, input);
                            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), input);
                            plugin.getMessageUtil().send(s, "server.command-executed", Map.of("command", input));
                        }));
            }
            case "back" -> plugin.getGuiManager().open(staff, new MainAdminGui(plugin));
            case "close" -> staff.closeInventory();
            default -> {
            }
        }
    }

    // ---------------------------------------------------------- world state

    private void setTime(Player staff, World world, long ticks, String label) {
        // Sets the world's time to the given tick value; the label is used only for the message
        // and the log entry.
        world.setTime(ticks);
        plugin.getMessageUtil().send(staff, "server.time-set", Map.of("time", label));
        plugin.getStaffLogManager().log(staff, StaffLogManager.WORLD_CONTROL, null, "Set time to " + label + " in " + world.getName());
        render(staff);
    }

    /**
     * Clear passes false for both flags and rain passes storm without thunder, so each button
     * leaves the world in exactly one of the three states that placeholders reports.
     */
    private void setWeather(Player staff, World world, boolean storm, boolean thunder, String label) {
        world.setStorm(storm);
        world.setThundering(thunder);
        plugin.getMessageUtil().send(staff, "server.weather-set", Map.of("weather", label));
        plugin.getStaffLogManager().log(staff, StaffLogManager.WORLD_CONTROL, null, "Set weather to " + label + " in " + world.getName());
        render(staff);
    }

    // ------------------------------------------------------- entity cleanup

    private int killEntities(World world, boolean includePassive) {
        int count = 0;
        for (Entity e : world.getEntities()) {
            if (e instanceof Player) {
                continue;
            }
            if (e instanceof Monster || e instanceof Phantom || e instanceof Slime || e instanceof Ghast) {
                e.remove();
                count++;
            } else if (includePassive && e instanceof Creature) {
                e.remove();
                count++;
            }
        }
        return count;
    }

    private int removeItems(World world) {
        int count = 0;
        for (Entity e : world.getEntities()) {
            if (e instanceof Item) {
                e.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Only Arrow and SpectralArrow instances are matched; every other projectile type is left in
     * the world.
     */
    private int removeArrows(World world) {
        int count = 0;
        for (Entity e : world.getEntities()) {
            if (e instanceof Arrow || e instanceof SpectralArrow) {
                e.remove();
                count++;
            }
        }
        return count;
    }
}
