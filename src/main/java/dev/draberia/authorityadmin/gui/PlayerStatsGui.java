/*
 * Shows an admin a 54-slot, read-only summary of one player's profile, statistics, punishment
 * counts and current moderation flags. open builds the titled inventory, draws a loading
 * placeholder and shows it at once, then loadAsync asks the database for the player's punishment
 * history. When that future completes, the four counts are computed, and a task on the server
 * thread redraws the whole page through populate, as long as the viewer is still online and still
 * viewing a stats GUI. Clicks are always cancelled and lead only to the history page, the action
 * page or closing.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerStatsGui extends Gui {

    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID   targetUuid;
    private final String targetName;
    /**
     * Set by open so the delayed database callback knows whose screen to redraw; it stays null
     * until open runs.
     */
    private Player viewer;

    public PlayerStatsGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        this.viewer = admin;
        // The configured title may contain {player}, which is replaced with targetName before
        // MiniMessage parsing. If the key is missing, the default string is used.
        String rawTitle = plugin.getConfig().getString("gui.stats-title",
                "<dark_gray>Stats: <white>{player}");
        this.inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize(rawTitle.replace("{player}", targetName)));
        // The placeholder goes in before the inventory is shown, so the admin sees a loading clock
        // in slot 22 instead of an empty grid while the query runs.
        populateLoading();
        admin.openInventory(inventory);
        // Started after openInventory, so the GUI is already open when the result arrives.
        loadAsync();
    }

    private void populateLoading() {
        inventory.clear();
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);
        inventory.setItem(22, ItemBuilder.of(Material.CLOCK)
                .name("<yellow>Loading stats...").lore("<gray>Please wait.").build());
        addNavigation();
    }

    private void loadAsync() {
        // The callback runs on whatever thread completes the future, so only the counting happens
        // here; nothing touches Bukkit state until the scheduled task below.
        plugin.getDatabaseManager().getHistory(targetUuid).thenAccept(history -> {
            // BAN and MUTE are substring matches on the type name, so every type whose name
            // contains them is counted, while WARN and KICK need the exact name. An empty history
            // gives 0 for all four counts.
            int totalBans  = (int) history.stream().filter(p -> p.type().name().contains("BAN")).count();
            int totalMutes = (int) history.stream().filter(p -> p.type().name().contains("MUTE")).count();
            int totalWarns = (int) history.stream().filter(p -> p.type().name().equals("WARN")).count();
            int totalKicks = (int) history.stream().filter(p -> p.type().name().equals("KICK")).count();

            // Inventory changes must happen on the main server thread, hence runTask.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The query may finish after the viewer logged off or switched to another kind of
                // GUI; in both cases the result is dropped rather than drawn into an inventory
                // nobody is viewing.
                if (viewer == null || !viewer.isOnline()) return;
                if (!(plugin.getGuiManager().getGui(viewer.getUniqueId()) instanceof PlayerStatsGui)) return;
                populate(totalBans, totalMutes, totalWarns, totalKicks);
            });
        });
    }

    /**
     * Redraws the entire page from scratch with the counts from loadAsync. Each statistic lookup
     * goes through safeStatistic, so an unreadable value shows as 0 rather than stopping the
     * redraw. The Blocks Placed figure sums the USE_ITEM statistic over every non-legacy material
     * that is both a block and an item.
     */
    private void populate(int bans, int mutes, int warns, int kicks) {
        // Clearing first removes the loading placeholder; the world-stats item then takes over
        // slot 22.
        inventory.clear();
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < 9;  i++) inventory.setItem(i, border);
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);
        // Together with the full top and bottom rows, these side slots of rows 1 to 3 frame the
        // stat icons.
        inventory.setItem(9, border); inventory.setItem(17, border);
        inventory.setItem(18, border); inventory.setItem(26, border);
        inventory.setItem(27, border); inventory.setItem(35, border);

        // The offline handle works for players who are not connected and supplies every statistic.
        // The online handle is non-null only while the player is connected and is needed for live
        // values like health and ping.
        OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetUuid);
        Player onlineTarget = plugin.getServer().getPlayer(targetUuid);
        boolean online = onlineTarget != null;

        // slot 4: header
        String firstPlayed = offlineTarget.getFirstPlayed() > 0
                ? new SimpleDateFormat("dd/MM/yyyy").format(new Date(offlineTarget.getFirstPlayed())) : "Unknown";
        // A connected target shows Now instead of a date, and a last-played time of 0 or less
        // shows Unknown. Both dates are formatted in the server's default time zone.
        String lastOnline = online ? "<green>Now"
                : offlineTarget.getLastPlayed() > 0
                ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(offlineTarget.getLastPlayed())) : "Unknown";

        // Only the first eight characters of the UUID are shown, followed by an ellipsis.
        inventory.setItem(4, ItemBuilder.skull(offlineTarget)
                .name("<white><bold>" + targetName)
                .lore("<gray>Status: " + (online ? "<green>Online" : "<red>Offline"),
                      "<gray>First Played: <white>" + firstPlayed,
                      "<gray>Last Online: <white>" + lastOnline,
                      "<gray>UUID: <dark_gray>" + targetUuid.toString().substring(0, 8) + "...")
                .build());

        // slot 11: activity
        int playTimeTicks = safeStatistic(offlineTarget, Statistic.PLAY_ONE_MINUTE, 0);
        // The play-time statistic is counted in ticks, and 1200 ticks make a minute at 20 ticks
        // per second; for example 150000 ticks gives 125 minutes, shown as 2h 5m. Walking distance
        // is stored in centimetres and divided by 100 with integer division, so 12345 cm shows as
        // 123m.
        long playMins  = playTimeTicks / 1200;
        long playHours = playMins / 60;
        long remMins   = playMins % 60;
        inventory.setItem(11, ItemBuilder.of(Material.COMPASS)
                .name("<aqua><bold>Activity")
                .lore("<gray>Time Played: <white>" + playHours + "h " + remMins + "m",
                      "<gray>Logins: <white>" + safeStatistic(offlineTarget, Statistic.LEAVE_GAME, 0),
                      "<gray>Jumps: <white>" + safeStatistic(offlineTarget, Statistic.JUMP, 0),
                      "<gray>Distance Walked: <white>" + (safeStatistic(offlineTarget, Statistic.WALK_ONE_CM, 0) / 100) + "m")
                .build());

        // slot 13: combat
        int kills  = safeStatistic(offlineTarget, Statistic.PLAYER_KILLS, 0);
        int deaths = safeStatistic(offlineTarget, Statistic.DEATHS, 0);
        // With no deaths the ratio is just the kill count, which avoids dividing by zero and
        // prints as e.g. 5.0. Otherwise it is rounded to two decimals: 7 kills and 3 deaths gives
        // 233.33, rounded to 233, then 2.33.
        double kdr = deaths == 0 ? kills : Math.round((double) kills / deaths * 100.0) / 100.0;
        inventory.setItem(13, ItemBuilder.of(Material.IRON_SWORD)
                .name("<red><bold>Combat")
                .lore("<gray>Player Kills: <white>" + kills,
                      "<gray>Deaths: <white>" + deaths,
                      "<gray>K/D Ratio: <white>" + kdr,
                      "<gray>Mob Kills: <white>" + safeStatistic(offlineTarget, Statistic.MOB_KILLS, 0))
                .glow().build());

        // slot 15: vitals (only if online)
        if (online) {
            // Vitals come from the live Player, so slot 15 stays empty for offline targets.
            // Experience progress is a fraction of the current level, so 0.456 prints as 46%.
            inventory.setItem(15, ItemBuilder.of(Material.GOLDEN_APPLE)
                    .name("<green><bold>Vitals")
                    .lore("<gray>Health: <white>" + String.format("%.1f", onlineTarget.getHealth())
                                + " / " + String.format("%.1f", onlineTarget.getAttribute(
                                Attribute.MAX_HEALTH).getValue()),
                          "<gray>Food: <white>" + onlineTarget.getFoodLevel() + " / 20",
                          "<gray>Level: <white>" + onlineTarget.getLevel() + " ("
                                + String.format("%.0f", onlineTarget.getExp() * 100) + "%)",
                          "<gray>Gamemode: <white>" + onlineTarget.getGameMode().name(),
                          "<gray>Ping: <white>" + onlineTarget.getPing() + "ms")
                    .build());
        }

        // slot 20: punishment summary
        inventory.setItem(20, ItemBuilder.of(Material.BOOK)
                .name("<gold><bold>Punishment Record")
                .lore("<gray>Total Bans: <white>" + bans,
                      "<gray>Total Mutes: <white>" + mutes,
                      "<gray>Total Warns: <white>" + warns,
                      "<gray>Total Kicks: <white>" + kicks,
                      "<dark_gray>Click to view full history.")
                .build());

        // slot 22: world stats
        inventory.setItem(22, ItemBuilder.of(Material.GRASS_BLOCK)
                .name("<green><bold>World")
                .lore("<gray>Blocks Placed: <white>" + Arrays.stream(Material.values())
                                .filter(m -> !m.isLegacy() && m.isBlock() && m.isItem())
                                .mapToInt(m -> safeStatistic(offlineTarget, Statistic.USE_ITEM, m, 0)).sum(),
                      "<gray>Distance Sprinted: <white>" + (safeStatistic(offlineTarget, Statistic.SPRINT_ONE_CM, 0) / 100) + "m",
                      "<gray>Distance Swum: <white>" + (safeStatistic(offlineTarget, Statistic.SWIM_ONE_CM, 0) / 100) + "m",
                      "<gray>Fish Caught: <white>" + safeStatistic(offlineTarget, Statistic.FISH_CAUGHT, 0))
                .build());

        // slot 24: current status
        boolean banned   = plugin.getBanManager().isBanned(targetUuid);
        // The four status flags are read from the plugin's managers at redraw time, so they
        // reflect the moment the history query returned, not the moment the page was opened.
        boolean muted    = plugin.getMuteManager().isMuted(targetUuid);
        boolean frozen   = plugin.getFreezeManager().isFrozen(targetUuid);
        boolean vanished = plugin.getVanishManager().isVanished(targetUuid);
        inventory.setItem(24, ItemBuilder.of(Material.SHIELD)
                .name("<light_purple><bold>Current Status")
                .lore("<gray>Banned: " + (banned ? "<red>Yes" : "<green>No"),
                      "<gray>Muted: "  + (muted  ? "<blue>Yes" : "<green>No"),
                      "<gray>Frozen: " + (frozen   ? "<aqua>Yes" : "<green>No"),
                      "<gray>Vanished: "  + (vanished ? "<gray>Yes" : "<green>No"))
                .build());

        // Navigation is added again because of the clear. Slot 47 is filled only here, so the
        // history button appears only after loading finishes; the book in slot 20 leads to the
        // same page.
        addNavigation();
        inventory.setItem(47, ItemBuilder.of(Material.BOOK)
                .name("<gold>View Full History")
                .lore("<gray>Open punishment history for", "<gray>" + targetName + ".")
                .build());
    }

    private void addNavigation() {
        inventory.setItem(45, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back").lore("<gray>Return to player actions.").build());
        inventory.setItem(53, ItemBuilder.of(Material.BARRIER).name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled first so no item can be taken out or put in, whatever slot was clicked,
        // including while loading.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);

        // Slots without a case, such as the stat icons, do nothing beyond the click sound.
        switch (event.getSlot()) {
            // The punishment-record book and the View Full History button both open the history
            // for this target.
            case 20, 47 -> plugin.getGuiManager().open(admin,
                    new PunishmentHistoryGui(plugin, targetUuid, targetName));
            case 45 -> plugin.getGuiManager().open(admin,
                    new PlayerActionGui(plugin, targetUuid, targetName));
            case 53 -> admin.closeInventory();
        }
    }

    // safe statistic helpers — return the default if the statistic can't be read
    private int safeStatistic(OfflinePlayer p, Statistic stat, int def) {
        // Any exception thrown by the lookup yields def, so one unreadable statistic cannot stop
        // the page from being drawn.
        try { return p.getStatistic(stat); } catch (Exception e) { return def; }
    }

    private int safeStatistic(OfflinePlayer p, Statistic stat, Material mat, int def) {
        // Same as above for statistics qualified by a material; the Blocks Placed sum calls it
        // once per material.
        try { return p.getStatistic(stat, mat); } catch (Exception e) { return def; }
    }
}
