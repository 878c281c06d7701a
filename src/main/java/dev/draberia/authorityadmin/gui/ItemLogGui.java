/*
 * Shows a paged 54-slot inventory of one player's item removal logs and lets an admin hand logged
 * items back. open shows a loading placeholder, then loadAndPopulate fetches the logs and the last
 * unrestored batch id one after the other. It moves back onto the main server thread through the
 * scheduler before storing both results and redrawing. handleClick maps slots 9–44 to entries on
 * the current page, and footer slots to back, batch restore, restore all and paging. Every restore
 * path gives the items first, records their ids in restoring, marks them restored in the database,
 * and then reloads the whole list.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.ItemTakeLog;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.ItemSerializer;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemLogGui extends Gui {

    /**
     * Six rows of nine: row 0 is the header, rows 1–4 (slots 9–44) hold entries, and row 5 (slots
     * 45–53) is the footer.
     */
    private static final int SIZE = 54;
    /**
     * Four rows of nine. This must match the 9–44 slot range that handleClick treats as entries.
     */
    private static final int PAGE_SIZE = 36; // rows 1-4
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID targetUuid;
    private final String targetName;
    private int page = 0;
    /**
     * Starts empty so a draw before the first load shows no entries. Each load replaces the whole
     * list.
     */
    private List<ItemTakeLog> logs = List.of();
    /**
     * Zero means there is no unrestored batch. Both populate and the slot 47 click check for zero.
     */
    private long lastUnrestoredBatchId = 0;
    /**
     * Ids already handed back from this screen, so a click made before the reload shows them
     * restored cannot hand them back again.
     */
    private final Set<Integer> restoring = new HashSet<>();

    public ItemLogGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize("<dark_gray>Item Logs: <white>" + targetName));

        // Slot 22 is the middle of the entry area. populate clears the placeholder away once the
        // data arrives.
        inventory.setItem(22, ItemBuilder.of(Material.CLOCK).name("<yellow>Loading...").build());
        admin.openInventory(inventory);

        // Runs after openInventory, so the admin sees the placeholder while the queries run.
        loadAndPopulate();
    }

    private void loadAndPopulate() {
        // Load logs and last batch info
        plugin.getDatabaseManager().getItemLogs(targetUuid).thenAccept(list ->
                plugin.getDatabaseManager().getLastUnrestoredBatchId(targetUuid).thenAccept(batchId ->
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // These fields are only assigned here, inside runTask, so populate and
                            // handleClick read them on the main thread.
                            logs = list;
                            lastUnrestoredBatchId = batchId;
                            populate();
                        })));
    }

    private void populate() {
        // Clearing first drops entries and arrows left from the previous page, because later steps
        // only set some slots under conditions.
        inventory.clear();

        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);

        // Header
        inventory.setItem(4, ItemBuilder.of(Material.CHEST)
                .name("<white><bold>Item Logs » <yellow>" + targetName)
                .lore(
                        "<gray>Registry of all items removed from this player.",
                        "<gray>Total entries: <white>" + logs.size(),
                        "",
                        "<gray>Left-click entry: <white>Restore to player",
                        "<gray>Right-click entry: <white>Restore to your inventory"
                ).build());

        // Page logs
        int totalPages = Math.max(1, (int) Math.ceil(logs.size() / (double) PAGE_SIZE));
        // totalPages is at least 1, so an empty list stays on page 0. For example, 40 logs make 2
        // pages. If a reload shrinks the list to 30 while page is 1, page is clamped back to 0.
        if (page >= totalPages) page = totalPages - 1;
        // Example: page 1 with 40 logs gives start 36 and end min(72, 40) = 40, so four entries
        // fill slots 9–12.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, logs.size());

        for (int i = start; i < end; i++) {
            ItemTakeLog log = logs.get(i);
            // Entry i lands at slot 9 plus its offset in the page. handleClick reverses this with
            // page * PAGE_SIZE + (slot - 9).
            int guiSlot = 9 + (i - start);
            // Names that are not a known Material are drawn as paper.
            Material mat = parseMaterial(log.material());

            // Any action other than the three known ones is coloured gray and shown as its raw
            // string.
            String actionColor = switch (log.action()) {
                case "DELETED" -> "<red>";
                case "STOLEN" -> "<yellow>";
                case "CLEARED" -> "<dark_red>";
                default -> "<gray>";
            };
            String actionDisplay = switch (log.action()) {
                case "DELETED" -> "Deleted";
                case "STOLEN" -> "Taken by admin";
                case "CLEARED" -> "Inventory cleared";
                default -> log.action();
            };
            String restoredStr = log.restored() ? "<green>✔ Restored" : "<red>✘ Pending";
            String interactHint = log.restored() ? "<dark_gray>Already restored." : "<dark_gray>Left: → player  |  Right: → you";

            ItemBuilder builder = ItemBuilder.of(mat)
                    .name("<white><bold>×" + log.amount() + " <reset><white>" + formatMaterial(log.material()))
                    .lore(
                            "<gray>Action:  " + actionColor + actionDisplay,
                            "<gray>Admin:   <white>" + log.staffName(),
                            "<gray>Date:    <white>" + TimeUtil.formatDate(log.timestamp()),
                            "<gray>Status:  " + restoredStr,
                            "",
                            interactHint
                    );
            // A restored entry glows, as well as showing the restored status line.
            if (log.restored()) builder.glow();
            inventory.setItem(guiSlot, builder.build());
        }

        // Slot 22 is only used for this notice when there are no entries, so it never covers one.
        if (logs.isEmpty()) {
            inventory.setItem(22, ItemBuilder.of(Material.PAPER)
                    .name("<gray>No item logs found.")
                    .lore("<dark_gray>" + targetName + " has no items logged yet.").build());
        }

        // Footer
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);

        // Back
        inventory.setItem(45, ItemBuilder.of(Material.ARROW).name("<yellow>← Back")
                .lore("<gray>Return to player actions.").build());

        // Restore last batch
        if (lastUnrestoredBatchId != 0) {
            // Counts the loaded entries that belong to that batch and are not yet restored.
            long pending = logs.stream().filter(l -> l.batchId() == lastUnrestoredBatchId && !l.restored()).count();
            inventory.setItem(47, ItemBuilder.of(Material.EMERALD)
                    .name("<green><bold>Restore Last Clear")
                    .lore(
                            "<gray>Restores <white>" + pending + "<gray> item(s) from the",
                            "<gray>most recent inventory wipe.",
                            "",
                            "<dark_gray>Click to restore all to player."
                    ).build());
        } else {
            // Shown when the batch id is zero. A click on it returns early in handleClick.
            inventory.setItem(47, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                    .name("<dark_gray>No pending batch restore")
                    .lore("<dark_gray>No unrestored clear found.").build());
        }

        // Restore all unrestored
        long totalPending = logs.stream().filter(l -> !l.restored()).count();
        // When nothing is pending, slot 51 keeps the footer pane. A click there still calls
        // restoreAll, which then reports that nothing is pending.
        if (totalPending > 0) {
            inventory.setItem(51, ItemBuilder.of(Material.DIAMOND)
                    .name("<aqua><bold>Restore All")
                    .lore(
                            "<gray>Restores <white>" + totalPending + "<gray> item(s)",
                            "<gray>to the player (or drops at their feet).",
                            "",
                            "<dark_gray>Includes deleted, stolen, and cleared."
                    ).build());
        }

        // Page info
        inventory.setItem(49, ItemBuilder.of(Material.PAPER)
                .name("<white>Page <yellow>" + (page + 1) + "<white>/<yellow>" + totalPages)
                .lore("<gray>Total logs: <white>" + logs.size()).build());

        // Nav
        if (page > 0) inventory.setItem(52, ItemBuilder.of(Material.ARROW).name("<green>← Previous").build());
        // A click on slot 53 increments page even when no arrow is shown. The clamp near the top
        // of populate then pulls it back to the last page.
        if (page < totalPages - 1) inventory.setItem(53, ItemBuilder.of(Material.ARROW).name("<green>Next →").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelling stops the admin from taking or placing items in the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player admin)) return;
        plugin.getGuiManager().playClickSound(admin);

        int slot = event.getSlot();

        // Item entry restore
        if (slot >= 9 && slot <= 44) {
            // Reverses the slot mapping. On a partly filled page, slots past the last entry give
            // an index beyond the list and are ignored.
            int index = page * PAGE_SIZE + (slot - 9);
            if (index >= logs.size()) return;
            ItemTakeLog log = logs.get(index);
            // restoring catches repeat clicks in the gap before the reload shows the entry as
            // restored.
            if (log.restored() || restoring.contains(log.id())) {
                plugin.getMessageUtil().send(admin, "inventory.log-already-restored");
                return;
            }
            // A left click sends the item to the player. Any other click sends it to the admin.
            restoreItem(admin, log, event.isLeftClick());
            return;
        }

        switch (slot) {
            case 45 -> plugin.getGuiManager().open(admin, new PlayerActionGui(plugin, targetUuid, targetName));
            case 47 -> {
                // Zero means no batch. The button in this slot is then only a placeholder pane.
                if (lastUnrestoredBatchId == 0) return;
                restoreBatch(admin, lastUnrestoredBatchId);
            }
            case 51 -> restoreAll(admin);
            case 52 -> { page = Math.max(0, page - 1); populate(); }
            // There is no upper bound here. populate clamps page to the last page.
            case 53 -> { page++; populate(); }
        }
    }

    /**
     * The item goes to the player only on a left click while the player is online. Otherwise it
     * goes to the admin, so a left click while the player is offline also lands with the admin. If
     * the stored bytes cannot be deserialized, nothing is given or marked.
     */
    private void restoreItem(Player admin, ItemTakeLog log, boolean toPlayer) {
        ItemStack item = ItemSerializer.deserialize(log.itemData());
        if (item == null) {
            plugin.getMessageUtil().send(admin, "inventory.log-restore-failed");
            return;
        }

        Player target = plugin.getServer().getPlayer(targetUuid);
        if (toPlayer && target != null) {
            giveOrDrop(target, target, item);
            plugin.getMessageUtil().send(admin, "inventory.log-restored",
                    Map.of("item", formatMaterial(log.material()), "player", targetName));
        } else {
            // If fits reports no room, the admin is told and the method returns before the id is
            // added to restoring, so the entry stays pending.
            if (!fits(admin, item)) {
                plugin.getMessageUtil().send(admin, "inventory.admin-full");
                return;
            }
            admin.getInventory().addItem(item);
            plugin.getMessageUtil().send(admin, "inventory.log-restored-admin",
                    Map.of("item", formatMaterial(log.material()), "player", targetName));
        }

        // Added before the database write finishes, so clicks during the write are rejected. The
        // list reloads only after the mark completes.
        restoring.add(log.id());
        plugin.getDatabaseManager().markItemLogRestored(log.id()).thenRun(() ->
                plugin.getServer().getScheduler().runTask(plugin, this::loadAndPopulate));
    }

    /**
     * Items go to the player when online, otherwise to the admin, and anything that does not fit
     * is dropped at the recipient's feet. The database mark covers the whole batch id for this
     * player, not just the listed ids.
     */
    private void restoreBatch(Player admin, long batchId) {
        List<ItemTakeLog> pending = logs.stream()
                .filter(l -> l.batchId() == batchId && !l.restored() && !restoring.contains(l.id())).toList();
        if (pending.isEmpty()) {
            plugin.getMessageUtil().send(admin, "inventory.log-no-batch");
            return;
        }
        // Ids are reserved before any item is given, so a second click on the button filters them
        // all out.
        pending.forEach(l -> restoring.add(l.id()));
        Player target = plugin.getServer().getPlayer(targetUuid);
        int count = 0;
        for (ItemTakeLog log : pending) {
            ItemStack item = ItemSerializer.deserialize(log.itemData());
            if (item == null) continue;
            giveOrDrop(target != null ? target : admin, admin, item);
            count++;
        }
        // The count is copied into an effectively final local so the lambda can use it. Entries
        // that failed to deserialize are not counted.
        int restored = count;
        plugin.getDatabaseManager().markBatchRestored(batchId, targetUuid).thenRun(() ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    plugin.getMessageUtil().send(admin, "inventory.log-batch-restored",
                            Map.of("count", String.valueOf(restored), "player", targetName));
                    loadAndPopulate();
                }));
    }

    /**
     * Same flow as restoreBatch but over every unrestored row shown, each marked by its id so rows
     * logged since the load stay pending.
     */
    private void restoreAll(Player admin) {
        // Skips entries already being restored from this screen. Rows logged after the last load
        // are not in logs, so they are left out.
        List<ItemTakeLog> pending = logs.stream().filter(l -> !l.restored() && !restoring.contains(l.id())).toList();
        if (pending.isEmpty()) {
            plugin.getMessageUtil().send(admin, "inventory.log-no-pending");
            return;
        }
        pending.forEach(l -> restoring.add(l.id()));
        Player target = plugin.getServer().getPlayer(targetUuid);
        int count = 0;
        for (ItemTakeLog log : pending) {
            ItemStack item = ItemSerializer.deserialize(log.itemData());
            if (item == null) continue;
            giveOrDrop(target != null ? target : admin, admin, item);
            count++;
        }
        int restored = count;
        // Starts one restored-mark per id and waits for all of them before sending the message and
        // reloading.
        CompletableFuture.allOf(pending.stream().map(l -> plugin.getDatabaseManager().markItemLogRestored(l.id()))
                .toArray(CompletableFuture[]::new)).thenRun(() ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    plugin.getMessageUtil().send(admin, "inventory.log-batch-restored",
                            Map.of("count", String.valueOf(restored), "player", targetName));
                    loadAndPopulate();
                }));
    }

    private void giveOrDrop(Player recipient, Player fallback, ItemStack item) {
        // addItem returns the stacks that did not fit, keyed by argument index. The map is empty
        // when everything was added.
        HashMap<Integer, ItemStack> overflow = recipient.getInventory().addItem(item);
        if (!overflow.isEmpty()) {
            // Each leftover is dropped at the recipient's current location.
            overflow.values().forEach(leftover ->
                    recipient.getWorld().dropItemNaturally(recipient.getLocation(), leftover));
        }
    }

    private Material parseMaterial(String name) {
        // The lookup is upper-cased so stored names in lower case still match. Unknown names fall
        // back to paper.
        try { return Material.valueOf(name.toUpperCase()); }
        catch (IllegalArgumentException e) { return Material.PAPER; }
    }

    private String formatMaterial(String mat) {
        // Example: "DIAMOND_SWORD" becomes "diamond sword", then the words are capitalised to give
        // "Diamond Sword". Empty words from doubled underscores are skipped.
        String[] words = mat.toLowerCase().replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }
}
