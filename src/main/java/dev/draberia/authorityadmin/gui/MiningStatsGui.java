/*
 * Shows one target's mining statistics for a selectable time window. open shows a fresh inventory
 * holding only a loading clock and calls fetch. fetch asks the mining tracker asynchronously for
 * stats over the current window, stores the result on the server thread and calls populate.
 * populate lays out the borders, a verdict header that compares the hidden ratio against config
 * thresholds, counters, session counts, a per-ore list and controls. Clicking the clock advances
 * windowIndex and fetches again. The index captured at request time discards results that arrive
 * for a window no longer selected.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.MiningStats;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The mining panel for one player: a verdict header (clean / worth watching /
 * suspicious), summary counters, and a per-ore breakdown. The verdict is based
 * on {@code hiddenRatio} compared against the configured alert threshold.
 *
 * <p>The time window cycles 1h → 6h → 24h → 7d on click.
 */
public class MiningStatsGui extends Gui {

    /**
     * Six rows of nine. Rows 0 and 5 (slots 0 to 8 and 45 to 53) form the border.
     */
    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Window lengths in hours, matched by index to WINDOW_LABELS. Both arrays must stay the same
     * length, because windowIndex indexes both and wraps by WINDOWS.length.
     */
    private static final int[] WINDOWS = {1, 6, 24, 168};
    private static final String[] WINDOW_LABELS = {"1 hour", "6 hours", "24 hours", "7 days"};

    private final UUID targetUuid;
    private final String targetName;
    /**
     * Index 2 selects 24 hours in WINDOWS.
     */
    private int windowIndex = 2; // default: 24 hours

    /**
     * Stays null until the first fetch completes; until then populate draws only the border.
     */
    private MiningStats stats;

    public MiningStatsGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player viewer) {
        // A new inventory is created on each open, so the loading clock always starts on an empty
        // menu.
        this.inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize("<dark_gray><bold>⛏ Mining: <white>" + targetName));
        inventory.setItem(22, ItemBuilder.of(Material.CLOCK).name("<yellow>Loading...").build());
        viewer.openInventory(inventory);
        fetch(viewer);
    }

    private void fetch(Player viewer) {
        // Converts hours to milliseconds as a long: 24 × 3,600,000 = 86,400,000.
        long window = WINDOWS[windowIndex] * 3_600_000L;
        // The result is stored on the main thread and dropped when another window has been chosen
        // since; populate runs even if the viewer has since closed this menu, as long as they are
        // online.
        int requested = windowIndex;
        plugin.getMiningTracker().getStats(targetUuid, window).thenAccept(result -> {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // For example, if the clock is clicked twice quickly, the first request captured
                // index 3 but windowIndex is now 0 after wrapping, so the older result is dropped.
                if (requested != windowIndex) return;
                this.stats = result;
                if (viewer.isOnline()) populate();
            });
        });
    }

    private void populate() {
        // Clearing removes the loading clock and any earlier layout before everything is redrawn.
        inventory.clear();
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);

        if (stats == null) return; // nothing to show without stats

        // ---- Verdict -----------------------------------------------------
        int percent = (int) Math.round(stats.hiddenRatio() * 100);
        // The defaults are an alert ratio of 0.55 and a minimum sample of 12 ores.
        double alertRatio = plugin.getConfig().getDouble("mining-analytics.hidden-ratio-threshold", 0.55);
        int minSample = plugin.getConfig().getInt("mining-analytics.min-ores-before-alert", 12);

        String verdict;
        String verdictColor;
        Material verdictIcon;
        // The checks run in order: no data, then too few ores, then the full alert ratio, then 60%
        // of it. With the defaults, 10 ores is "not enough data". Of 20 ores, 12 buried (0.60) is
        // suspicious, 8 buried (0.40, at least 0.33) is worth watching, and 5 buried is normal.
        if (stats.isEmpty()) {
            verdict = "No mining recorded in this window";
            verdictColor = "<gray>";
            verdictIcon = Material.GRAY_CONCRETE;
        } else if (stats.totalOres() < minSample) {
            verdict = "Not enough data to judge";
            verdictColor = "<gray>";
            verdictIcon = Material.GRAY_CONCRETE;
        } else if (stats.hiddenRatio() >= alertRatio) {
            verdict = "Suspicious — most ores were buried";
            verdictColor = "<red>";
            verdictIcon = Material.RED_CONCRETE;
        } else if (stats.hiddenRatio() >= alertRatio * 0.6) {
            verdict = "Worth watching";
            verdictColor = "<yellow>";
            verdictIcon = Material.YELLOW_CONCRETE;
        } else {
            verdict = "Normal mining pattern";
            verdictColor = "<green>";
            verdictIcon = Material.LIME_CONCRETE;
        }

        inventory.setItem(4, ItemBuilder.of(verdictIcon)
                .name(verdictColor + "<bold>" + verdict)
                .lore("<gray>Player: <white>" + targetName,
                        "<gray>Window: <white>" + WINDOW_LABELS[windowIndex],
                        "",
                        "<gray>Buried ores: " + verdictColor + stats.hidden()
                                + "<gray>/" + stats.totalOres() + " (" + percent + "%)",
                        "<dark_gray>An ore with no air touching it cannot be",
                        "<dark_gray>seen through rock — repeated finds are the",
                        "<dark_gray>signal that separates X-ray from luck.")
                .glow().build());

        // ---- Headline numbers ---------------------------------------------
        inventory.setItem(19, ItemBuilder.of(Material.DIAMOND).name("<aqua><bold>Diamonds")
                .lore("<gray>Total: <white>" + stats.diamonds(),
                        "<gray>Buried: " + (stats.hiddenDiamonds() > 0 ? "<red>" : "<green>") + stats.hiddenDiamonds(),
                        "<gray>Per hour: <white>" + String.format("%.1f", stats.diamondsPerHour()))
                .build());

        inventory.setItem(21, ItemBuilder.of(Material.IRON_PICKAXE).name("<white><bold>All Ores")
                .lore("<gray>Total: <white>" + stats.totalOres(),
                        "<gray>Per hour: <white>" + String.format("%.1f", stats.oresPerHour()))
                .build());

        inventory.setItem(23, ItemBuilder.of(Material.ANCIENT_DEBRIS).name("<dark_red><bold>Ancient Debris")
                .lore("<gray>Found: <white>" + stats.ancientDebris())
                .build());

        // Array positions 0, 1 and 2 hold ores, buried ores and diamonds. These counts ignore the
        // selected window.
        int[] session = plugin.getMiningTracker().getSessionCounts(targetUuid);
        inventory.setItem(25, ItemBuilder.of(Material.COMPASS).name("<yellow><bold>This Session")
                .lore("<gray>Ores: <white>" + session[0],
                        "<gray>Buried: <white>" + session[1],
                        "<gray>Diamonds: <white>" + session[2],
                        "<dark_gray>Since the player last logged in.")
                .build());

        // ---- Per-ore breakdown --------------------------------------------
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(stats.perOre().entrySet());
        // Sorts by mined count, highest first, so the most mined ores fill the first slots.
        entries.sort((a, b) -> b.getValue() - a.getValue());
        int slot = 28;
        for (Map.Entry<String, Integer> entry : entries) {
            // Slots 28 to 43 give room for at most 16 ore entries; any further entries are not
            // shown.
            if (slot > 43) break;
            // Names that match no material, or match a non-item material, fall back to a stone
            // icon.
            Material icon = Material.matchMaterial(entry.getKey());
            inventory.setItem(slot++, ItemBuilder.of(icon != null && icon.isItem() ? icon : Material.STONE)
                    .name("<white>" + prettify(entry.getKey()))
                    .lore("<gray>Mined: <white>" + entry.getValue())
                    .build());
        }

        // ---- Controls -------------------------------------------------------
        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to player actions.").build());
        inventory.setItem(49, ItemBuilder.of(Material.CLOCK).name("<gold><bold>Window: <white>" + WINDOW_LABELS[windowIndex])
                .lore("<gray>Click to cycle the time range.").build());
        inventory.setItem(53, ItemBuilder.of(Material.BARRIER).name("<red>Close").build());
    }

    /**
     * For example, "DEEPSLATE_DIAMOND_ORE" becomes "Deepslate diamond ore".
     */
    private String prettify(String materialName) {
        String s = materialName.replace('_', ' ').toLowerCase();
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Every click is cancelled so no item can be moved out of the panel.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        plugin.getGuiManager().playClickSound(viewer);

        switch (event.getSlot()) {
            case 45 -> plugin.getGuiManager().open(viewer, new PlayerActionGui(plugin, targetUuid, targetName));
            case 49 -> {
                // Cycles 0 → 1 → 2 → 3 → 0. The old layout stays on screen until the new fetch
                // result arrives and calls populate.
                windowIndex = (windowIndex + 1) % WINDOWS.length;
                fetch(viewer);
            }
            case 53 -> viewer.closeInventory();
            default -> { /* decorative */ }
        }
    }
}
