/*
 * Switches staff players into an admin mode where their hotbar is replaced by tagged tool items,
 * and switches them back. enable snapshots hotbar slots 0–8 into savedHotbars, records the UUID in
 * activeAdmins, then writes the tools. Each tool goes through buildTool, which stamps an integer
 * id under TOOL_KEY in the item's persistent data. isAdminTool and getToolId read that tag back,
 * so tools are recognised by tag rather than by material or name. The vanish and ore-vision tools
 * mirror state held by other managers and are redrawn through the refresh methods; disable either
 * restores the snapshot or strips tagged items, depending on config.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AdminModeManager {

    /**
     * applyTools places the tools with ids 0–8 in the hotbar slot of the same number, and
     * getToolId returns these values for clicked items.
     */
    public static final int TOOL_PLAYER_LIST   = 0;
    public static final int TOOL_VANISH        = 1;
    public static final int TOOL_FREEZE        = 2;
    public static final int TOOL_ACTION        = 3;
    public static final int TOOL_INVENTORY     = 4;
    public static final int TOOL_ORE_VISION    = 5;
    public static final int TOOL_REPORTS       = 6;
    public static final int TOOL_STAFFCHAT     = 7;
    public static final int TOOL_DISABLE       = 8;
    public static final int TOOL_SERVER        = 9;
    public static final int TOOL_ECONOMY       = 10;

    private final AuthorityAdmin plugin;
    /**
     * Persistent-data key, namespaced to the plugin, under which buildTool stores the tool id as
     * an INTEGER; its presence alone is what makes an item count as an admin tool.
     */
    public final NamespacedKey TOOL_KEY;

    /**
     * Membership here is the only thing isAdminMode checks; it is added in enable and removed at
     * the end of disable.
     */
    private final Set<UUID> activeAdmins = new HashSet<>();
    /**
     * One 9-element hotbar snapshot per admin, taken in enable and removed in disable whichever
     * restore setting is used.
     */
    private final Map<UUID, ItemStack[]> savedHotbars = new HashMap<>();

    public AdminModeManager(AuthorityAdmin plugin) {
        this.plugin  = plugin;
        this.TOOL_KEY = new NamespacedKey(plugin, "admin_tool_id");
    }

    public boolean isAdminMode(UUID uuid) { return activeAdmins.contains(uuid); }

    public void enable(Player player) {
        // Cloning detaches the snapshot from the live stacks, and empty slots stay null so a later
        // restore empties them again.
        ItemStack[] hotbar = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            hotbar[i] = item != null ? item.clone() : null;
        }
        // toggle only calls enable when the player is not already in admin mode, which keeps this
        // snapshot from being overwritten by a hotbar that already holds tools.
        savedHotbars.put(player.getUniqueId(), hotbar);
        // The player is marked active before applyTools because the asynchronous reports callback
        // checks isAdminMode before placing its tool.
        activeAdmins.add(player.getUniqueId());
        applyTools(player);
    }

    private void applyTools(Player player) {
        // 0 Player List
        player.getInventory().setItem(TOOL_PLAYER_LIST, buildTool(Material.COMPASS, TOOL_PLAYER_LIST,
                "<green><bold>🧭 Player Finder", "<gray>Opens the online player list.", "<dark_gray>Right-click to open."));
        // 1 Vanish
        boolean vanished = plugin.getVanishManager().isVanished(player.getUniqueId());
        // Material and text are picked from the vanish state at the moment of the call;
        // refreshVanishTool redraws this slot after a later toggle.
        player.getInventory().setItem(TOOL_VANISH, buildTool(
                vanished ? Material.ENDER_EYE : Material.GLASS, TOOL_VANISH,
                vanished ? "<gray><bold>👁 Vanish: ON" : "<white><bold>👁 Vanish: OFF",
                vanished ? "<gray>You are currently invisible." : "<gray>You are currently visible.",
                "<dark_gray>Right-click to toggle."));
        // 2 Freeze
        player.getInventory().setItem(TOOL_FREEZE, buildTool(Material.PACKED_ICE, TOOL_FREEZE,
                "<aqua><bold>❄ Freeze Tool",
                "<gray>Right-click a player to freeze/unfreeze them.", "<dark_gray>Right-click air to open player list."));
        // 3 Action
        player.getInventory().setItem(TOOL_ACTION, buildTool(Material.BLAZE_ROD, TOOL_ACTION,
                "<red><bold>⚡ Action Tool",
                "<gray>Right-click a player to open their management panel.", "<dark_gray>Right-click air to open player list."));
        // 4 Inventory
        player.getInventory().setItem(TOOL_INVENTORY, buildTool(Material.CHEST, TOOL_INVENTORY,
                "<gold><bold>🎒 Inventory Inspector",
                "<gray>Right-click a player to open their inventory.",
                "<gray>Take, delete or hand them items directly.", "<dark_gray>Right-click air to open player list."));
        // 5 Ore Vision
        boolean oreVision = plugin.getOreVisionManager().isActive(player.getUniqueId());
        player.getInventory().setItem(TOOL_ORE_VISION, buildTool(
                oreVision ? Material.DIAMOND : Material.COAL, TOOL_ORE_VISION,
                oreVision ? "<aqua><bold>💎 Ore Vision: ON" : "<gray><bold>💎 Ore Vision: OFF",
                "<gray>See ores through solid rock.",
                oreVision ? "<green>Stone is hidden on your client only." : "<gray>Nobody else sees any change.",
                "<dark_gray>Right-click to toggle."));
        // 6 Reports
        plugin.getDatabaseManager().getOpenReportCount().thenAccept(count ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // The open-report count arrives asynchronously and is handled on the main
                    // thread via runTask; if the player left admin mode meanwhile, nothing is
                    // placed, so no tool lands in a restored hotbar. Until then slot 6 keeps
                    // whatever item it already held.
                    if (!isAdminMode(player.getUniqueId())) return;
                    // A count of 3 appends " <red>[3]" to the name and the lore reads "3 open
                    // report(s)!"; a count of 0 adds no badge.
                    String badge = count > 0 ? " <red>[" + count + "]" : "";
                    player.getInventory().setItem(TOOL_REPORTS, buildTool(Material.WRITABLE_BOOK, TOOL_REPORTS,
                            "<gold><bold>📋 Reports" + badge,
                            "<gray>View and handle player reports.",
                            count > 0 ? "<red>" + count + " open report(s)!" : "<gray>No open reports.",
                            "<dark_gray>Right-click to open."));
                })
        );
        // 7 Staff Chat
        player.getInventory().setItem(TOOL_STAFFCHAT, buildTool(Material.PAPER, TOOL_STAFFCHAT,
                "<yellow><bold>💬 Staff Chat",
                "<gray>Send a message in the staff channel.", "<dark_gray>Right-click to compose."));
        // 8 Disable
        player.getInventory().setItem(TOOL_DISABLE, buildTool(Material.BARRIER, TOOL_DISABLE,
                "<red><bold>✖ Exit Admin Mode",
                "<red>Restores your original hotbar.", "<dark_gray>Right-click to disable."));
    }

    public void refreshOreVisionTool(Player player) {
        // Outside admin mode this is a no-op, so toggling ore vision elsewhere never puts a tool
        // into a normal hotbar.
        if (!isAdminMode(player.getUniqueId())) return;
        boolean active = plugin.getOreVisionManager().isActive(player.getUniqueId());
        player.getInventory().setItem(TOOL_ORE_VISION, buildTool(
                active ? Material.DIAMOND : Material.COAL, TOOL_ORE_VISION,
                active ? "<aqua><bold>💎 Ore Vision: ON" : "<gray><bold>💎 Ore Vision: OFF",
                "<gray>See ores through solid rock.",
                active ? "<green>Stone is hidden on your client only." : "<gray>Nobody else sees any change.",
                "<dark_gray>Right-click to toggle."));
    }

    public void refreshVanishTool(Player player) {
        // Same guard as the ore-vision refresh; only slot 1 is rewritten.
        if (!isAdminMode(player.getUniqueId())) return;
        boolean vanished = plugin.getVanishManager().isVanished(player.getUniqueId());
        player.getInventory().setItem(TOOL_VANISH, buildTool(
                vanished ? Material.ENDER_EYE : Material.GLASS, TOOL_VANISH,
                vanished ? "<gray><bold>👁 Vanish: ON" : "<white><bold>👁 Vanish: OFF",
                vanished ? "<gray>You are invisible." : "<gray>You are visible.",
                "<dark_gray>Right-click to toggle."));
    }

    public void disable(Player player) {
        // A missing config key counts as true, so the saved hotbar is restored by default.
        boolean restore = plugin.getConfig().getBoolean("settings.admin-mode.restore-hotbar", true);
        if (restore) {
            // remove both fetches and drops the snapshot; without a snapshot the hotbar is left as
            // it is.
            ItemStack[] hotbar = savedHotbars.remove(player.getUniqueId());
            if (hotbar != null) {
                // Null entries clear slots that were empty when admin mode began.
                for (int i = 0; i < 9; i++) player.getInventory().setItem(i, hotbar[i]);
            }
        } else {
            // The snapshot is discarded; only items carrying TOOL_KEY in slots 0–8 are removed, so
            // anything else the player put there stays.
            savedHotbars.remove(player.getUniqueId());
            for (int i = 0; i < 9; i++) {
                if (isAdminTool(player.getInventory().getItem(i))) player.getInventory().setItem(i, null);
            }
        }
        activeAdmins.remove(player.getUniqueId());
    }

    public void toggle(Player player) {
        if (isAdminMode(player.getUniqueId())) {
            disable(player);
            plugin.getMessageUtil().send(player, "adminmode.disabled");
        } else {
            enable(player);
            plugin.getMessageUtil().send(player, "adminmode.enabled");
        }
        // isAdminMode is read after the switch, so the log text reflects the new state.
        plugin.getStaffLogManager().log(player, StaffLogManager.ADMIN_MODE, null,
                isAdminMode(player.getUniqueId()) ? "Enabled admin mode" : "Disabled admin mode");
    }

    public void disableAll() {
        // Iterates a copy because disable removes entries from activeAdmins; players who are
        // offline are skipped and their UUIDs stay in the set.
        for (UUID uuid : new HashSet<>(activeAdmins)) {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null) disable(p);
        }
    }

    public boolean isAdminTool(ItemStack item) {
        // An item without meta cannot carry the tag.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(TOOL_KEY, PersistentDataType.INTEGER);
    }

    public int getToolId(ItemStack item) {
        // Returns -1 for non-tools and for the case where the stored value reads back as null.
        if (!isAdminTool(item)) return -1;
        Integer id = item.getItemMeta().getPersistentDataContainer().get(TOOL_KEY, PersistentDataType.INTEGER);
        return id != null ? id : -1;
    }

    private ItemStack buildTool(Material mat, int toolId, String name, String... loreLines) {
        // ItemBuilder produces the visible item, then the meta is fetched, tagged and written back
        // with setItemMeta, because Bukkit's getItemMeta hands out a copy.
        ItemStack item = ItemBuilder.of(mat).name(name).lore(loreLines).glow().build();
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(TOOL_KEY, PersistentDataType.INTEGER, toolId);
        item.setItemMeta(meta);
        return item;
    }
}
