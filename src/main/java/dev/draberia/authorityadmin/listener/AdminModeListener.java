/*
 * These handlers only act for players in admin mode, or on items that AdminModeManager recognizes
 * as tools. Right-clicks in the air, on a block or on a player map the held item to a tool id, and
 * useTool runs the matching action. A click on another player sets a one-tick flag, so the plain
 * item use that follows it does not run the tool's air action a second time. The drop, place and
 * inventory-click handlers cancel anything that would take a tool out of its slot.
 */
package dev.draberia.authorityadmin.listener;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.gui.PlayerInventoryGui;
import dev.draberia.authorityadmin.gui.PlayerListGui;
import dev.draberia.authorityadmin.gui.QuickActionGui;
import dev.draberia.authorityadmin.gui.ReportsGui;
import dev.draberia.authorityadmin.manager.AdminModeManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Runs the admin-mode tools on right-click and keeps them in their hotbar slots: they cannot be
 * dropped, moved or placed.
 */
public class AdminModeListener implements Listener {

    private final AuthorityAdmin plugin;
    /**
     * Players whose right-click already hit a player this tick. The client follows an entity click
     * with a plain item use, which must not also run the "air" action of the same tool.
     */
    private final Set<UUID> usedOnPlayer = ConcurrentHashMap.newKeySet();

    public AdminModeListener(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Bukkit fires PlayerInteractEvent once per hand. Checking for the main hand keeps one
        // click from running a tool twice, and it skips PHYSICAL events, whose hand is null.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Left clicks are ignored, so the tools act only on right-click.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!plugin.getAdminModeManager().isAdminMode(event.getPlayer().getUniqueId())) return;
        // A negative id means the held item is not a tool, so ordinary items keep their vanilla
        // behaviour even in admin mode.
        int tool = plugin.getAdminModeManager().getToolId(event.getItem());
        if (tool < 0) return;
        // Cancelled so the tool never opens a chest, places a block or triggers the item's own use.
        event.setCancelled(true);
        // The flag is checked after cancelling. The item use that follows an entity click is still
        // blocked, but it does not run the tool's no-target action.
        if (usedOnPlayer.contains(event.getPlayer().getUniqueId())) return;
        useTool(event.getPlayer(), tool, null);
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Only player targets are handled. Right-clicking a mob or any other entity is left to
        // vanilla.
        if (!(event.getRightClicked() instanceof Player target)) return;
        Player player = event.getPlayer();
        if (!plugin.getAdminModeManager().isAdminMode(player.getUniqueId())) return;
        int tool = plugin.getAdminModeManager().getToolId(player.getInventory().getItemInMainHand());
        if (tool < 0) return;
        event.setCancelled(true);
        // The entity click and the item use that follows it arrive in the same tick. runTask
        // clears the flag on the next tick, so suppression lasts about one tick.
        usedOnPlayer.add(player.getUniqueId());
        plugin.getServer().getScheduler().runTask(plugin, () -> usedOnPlayer.remove(player.getUniqueId()));
        useTool(player, tool, target);
    }

    /** Runs one tool; {@code target} is the right-clicked player, or null for air or a block. */
    private void useTool(Player player, int tool, Player target) {
        AdminModeManager adminMode = plugin.getAdminModeManager();
        // Case labels must be compile-time constants, so the TOOL_ values in AdminModeManager are
        // constant ints.
        switch (tool) {
            case AdminModeManager.TOOL_PLAYER_LIST -> plugin.getGuiManager().open(player,
                    new PlayerListGui(plugin, PlayerListGui.Mode.FINDER));
            case AdminModeManager.TOOL_VANISH -> {
                if (plugin.getVanishManager().isVanished(player.getUniqueId())) {
                    plugin.getVanishManager().unvanish(player);
                } else {
                    plugin.getVanishManager().vanish(player);
                }
            }
            case AdminModeManager.TOOL_FREEZE -> {
                // Without a clicked player, the freeze tool opens the player list to choose one.
                // The freeze permission is checked only when a player was right-clicked directly.
                if (target == null) {
                    plugin.getGuiManager().open(player, new PlayerListGui(plugin));
                } else if (!player.hasPermission("authorityadmin.freeze")) {
                    plugin.getMessageUtil().send(player, "no-permission");
                } else if (plugin.getFreezeManager().isFrozen(target.getUniqueId())) {
                    plugin.getFreezeManager().unfreeze(target, player);
                } else {
                    plugin.getFreezeManager().freeze(target, player);
                }
            }
            // With a clicked player, this opens that player's quick actions; otherwise it opens
            // the list to pick someone.
            case AdminModeManager.TOOL_ACTION -> plugin.getGuiManager().open(player, target == null
                    ? new PlayerListGui(plugin)
                    : new QuickActionGui(plugin, target.getUniqueId(), target.getName()));
            case AdminModeManager.TOOL_INVENTORY -> {
                // Same permission as the inventory buttons of the player panels.
                if (!player.hasPermission("authorityadmin.inventory")) {
                    plugin.getMessageUtil().send(player, "no-permission");
                    return;
                }
                plugin.getGuiManager().open(player, target == null
                        ? new PlayerListGui(plugin, PlayerListGui.Mode.INVENTORY)
                        : new PlayerInventoryGui(plugin, target.getUniqueId(), target.getName()));
            }
            // refreshOreVisionTool runs after toggle, so it sees the state toggle has just set.
            case AdminModeManager.TOOL_ORE_VISION -> {
                plugin.getOreVisionManager().toggle(player);
                adminMode.refreshOreVisionTool(player);
            }
            case AdminModeManager.TOOL_REPORTS -> plugin.getGuiManager().open(player, new ReportsGui(plugin));
            // The typed reply is sent to staff chat inside runTask, so the send runs on the main
            // server thread on a later tick.
            case AdminModeManager.TOOL_STAFFCHAT ->
                    plugin.getInputManager().await(player, "gui.input-prompt-staffchat", (s, input) ->
                            plugin.getServer().getScheduler().runTask(plugin,
                                    () -> plugin.getStaffChatService().send(s, input)));
            // useTool is reached only after an admin-mode check, so this toggle starts from admin
            // mode being on.
            case AdminModeManager.TOOL_DISABLE -> adminMode.toggle(player);
            // An id that matches no case does nothing, but the click stays cancelled.
            default -> {
            }
        }
    }

    /**
     * ignoreCancelled skips drops that another handler has already cancelled. isAdminTool is
     * checked whatever the mode, so a tool item can never be dropped.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        if (plugin.getAdminModeManager().isAdminTool(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
        }
    }

    /**
     * This runs regardless of admin mode, so a tool that is a block item can never be placed.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (plugin.getAdminModeManager().isAdminTool(event.getItemInHand())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!plugin.getAdminModeManager().isAdminMode(player.getUniqueId())) return;
        AdminModeManager adminMode = plugin.getAdminModeManager();
        // A tool can be in the clicked slot or on the cursor, which covers both picking it up and
        // putting it down. The hotbar check calls getItem only for NUMBER_KEY clicks, because
        // getHotbarButton returns -1 for any other click.
        boolean toolTouched = adminMode.isAdminTool(event.getCurrentItem())
                || adminMode.isAdminTool(event.getCursor());
        // A number key swaps the clicked slot with that hotbar slot, which holds a tool.
        boolean hotbarSwap = event.getClick() == ClickType.NUMBER_KEY
                && adminMode.isAdminTool(player.getInventory().getItem(event.getHotbarButton()));
        // Any move that involves a tool is cancelled as a whole, so the tool stays in its hotbar
        // slot.
        if (toolTouched || hotbarSwap) {
            event.setCancelled(true);
        }
    }
}
