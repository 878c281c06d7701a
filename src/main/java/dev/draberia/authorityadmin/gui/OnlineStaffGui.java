/*
 * Lists online staff, meaning players with authorityadmin.admin or authorityadmin.*, as heads in
 * pages of 45, with a bottom bar for back, a total and page count, and previous/next arrows.
 * populate rebuilds the current page from the live player list each time. handleClick fetches that
 * list again to map a clicked slot to a player, so the target is whoever sits at that position at
 * click time. page is the only state kept, and populate clamps it.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class OnlineStaffGui extends Gui {

    private static final int SIZE = 54;
    /**
     * The first five rows (slots 0 to 44) hold heads; the sixth row is the control bar.
     */
    private static final int STAFF_SLOTS = 45;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Zero-based page index; it is shown to the viewer as page + 1.
     */
    private int page = 0;

    public OnlineStaffGui(AuthorityAdmin plugin) {
        super(plugin);
    }

    @Override
    public void open(Player admin) {
        String title = plugin.getConfig().getString("gui.staff-title", "<dark_gray>Online Staff");
        inventory = Bukkit.createInventory(null, SIZE, MM.deserialize(title));
        populate();
        admin.openInventory(inventory);
    }

    private void populate() {
        inventory.clear();
        List<Player> staff = getOnlineStaff();
        int total = staff.size();
        // Always at least 1 page. For example, 46 staff gives ceil(46 / 45) = 2 pages, and 0 staff
        // gives 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / STAFF_SLOTS));
        // Pulls the page back when staff have gone offline. For example, page 1 with only 45 staff
        // left becomes page 0.
        if (page >= totalPages) page = totalPages - 1;
        int start = page * STAFF_SLOTS;
        int end = Math.min(start + STAFF_SLOTS, total);

        for (int i = start; i < end; i++) {
            Player p = staff.get(i);
            boolean vanished = plugin.getVanishManager().isVanished(p.getUniqueId());
            boolean frozen = plugin.getFreezeManager().isFrozen(p.getUniqueId());
            boolean adminMode = plugin.getAdminModeManager().isAdminMode(p.getUniqueId());
            String gm = p.getGameMode().name();

            // Subtracting start maps each player on this page to slots 0 to 44.
            inventory.setItem(i - start, ItemBuilder.skull(p)
                    .name("<aqua><bold>" + p.getName())
                    .lore("<gray>Gamemode: <white>" + gm,
                            "<gray>Admin Mode: " + (adminMode ? "<green>Active" : "<gray>Off"),
                            "<gray>Vanished: " + (vanished ? "<gray>Yes" : "<green>No"),
                            "<gray>Frozen: " + (frozen ? "<aqua>Yes" : "<green>No"),
                            "<gray>Ping: <white>" + p.getPing() + "ms",
                            "<dark_gray>Click to manage.")
                    .glow().build());
        }

        // Bottom bar
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        // Fills the whole bottom row with panes first. The back, total and arrow items then
        // overwrite slots 45, 49, 48 and 50.
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);
        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back").lore("<gray>Return to main menu.").build());
        inventory.setItem(49, ItemBuilder.of(Material.GOLDEN_CHESTPLATE)
                .name("<white>Online Staff: <aqua>" + total)
                .lore("<gray>Page " + (page + 1) + "/" + totalPages).build());
        // The arrows appear only when a previous or next page exists; otherwise those slots keep
        // the border pane.
        if (page > 0) inventory.setItem(48, ItemBuilder.of(Material.ARROW).name("<green>← Previous").build());
        if (page < totalPages - 1) inventory.setItem(50, ItemBuilder.of(Material.ARROW).name("<green>Next →").build());
    }

    private List<Player> getOnlineStaff() {
        List<Player> staff = new ArrayList<>();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            if (p.hasPermission("authorityadmin.admin") || p.hasPermission("authorityadmin.*")) {
                staff.add(p);
            }
        }
        return staff;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        plugin.getGuiManager().playClickSound(viewer);
        int slot = event.getSlot();

        // Maps a slot to a list index by page × 45 + slot. For example, slot 3 on page 1 gives
        // index 48. Slots past the end of the list do nothing.
        if (slot < STAFF_SLOTS) {
            List<Player> staff = getOnlineStaff();
            int idx = page * STAFF_SLOTS + slot;
            if (idx < staff.size()) {
                Player target = staff.get(idx);
                plugin.getGuiManager().open(viewer, new PlayerActionGui(plugin, target.getUniqueId(), target.getName()));
            }
            return;
        }
        switch (slot) {
            case 45 -> plugin.getGuiManager().open(viewer, new MainAdminGui(plugin));
            case 48 -> { page = Math.max(0, page - 1); populate(); }
            // page is not bounded here; if it runs past the last page, the clamp in populate
            // brings it back.
            case 50 -> { page++; populate(); }
            default -> {}
        }
    }
}
