/*
 * Builds a 54-slot chest menu for managing one target player and routes clicks on it to
 * punishment, inspection, teleport and utility actions. open creates the inventory, fills it
 * through populate and shows it. It then starts an asynchronous warning-count lookup whose result
 * is written back on the main thread and triggers another populate. populate rebuilds every slot
 * from live manager state and the cached warnCount, so toggles and status lore change only when it
 * runs again. handleClick cancels the click and resolves the target as an online player if
 * present. It then runs an action at once, opens another menu, or closes this one and waits for
 * typed input through the input manager, whose callback performs the punishment.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.data.Punishment;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Per-player action GUI with ban, mute, warn, freeze, invsee, and more.
 * Status lore and toggle slots are refreshed via populate() after toggle actions.
 *
 * Layout (54 slots):
 *
 *  Row 0:  [0-8]   decorative border, [4] player head
 *  Row 1:  [9]     glass  [10] Permanent Ban  [11] Temp Ban   [12] Kick         [13] IP Ban
 *          [14] Perm Mute [15] Temp Mute      [16] Warn      [17] glass
 *  Row 2:  [18]    glass  [19] Inventory      [20] Enderchest [21] Stats       [22] Potion Effects
 *          [23] Freeze/Unfreeze               [24] Heal        [25] History     [26] glass
 *  Row 3:  [27]    glass  [28] Economy        [29] Teleport To [30] Bring Here  [31] Fly Toggle
 *          [32] Give Item  [33] Unban         [34] Unmute      [35] glass
 *  Row 4:  [36-44] decorative border, [38] Mining Analytics  [40] Remove Warnings
 *  Row 5:  [45] Back  [49] Close
 */
public class PlayerActionGui extends Gui {

    /**
     * Six rows of nine; the bottom border loop uses it as its upper bound, so slots 45 to 53 are
     * covered.
     */
    private static final int SIZE = 54;
    /**
     * One shared parser, used here only for the title; item names and lore go to ItemBuilder as
     * tagged strings.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Key for every manager lookup and for the online-player lookup. The online Player is looked
     * up again in each populate and each click rather than stored, so a target who logs in or out
     * shows up on the next refresh.
     */
    private final UUID targetUuid;
    /**
     * Display text only, used in the title, lore and message placeholders; no lookup goes by it.
     */
    private final String targetName;
    /** Cached warn count; -1 while loading. */
    private int warnCount = -1;

    /**
     * Stores the identity only; nothing is built until open, and the target may be offline.
     */
    public PlayerActionGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    /**
     * The order matters here. The inventory must exist before populate writes into it. It must
     * also already be open for the viewer before refreshWarnCount's result arrives, because that
     * callback compares the viewer's open top inventory with this one and drops the count
     * otherwise.
     */
    @Override
    public void open(Player player) {
        // The title template comes from config, with the default used when the key is unset.
        // {player} is replaced in the raw string before parsing, so the default yields
        // "<dark_gray>Manage: <white>Steve" for a target named Steve.
        String rawTitle = plugin.getConfig().getString("gui.player-action-title", "<dark_gray>Manage: <white>{player}");
        Component title = MM.deserialize(rawTitle.replace("{player}", targetName));
        // No holder is given. A new inventory is made on each open, and the identity check in
        // refreshWarnCount compares against this instance.
        this.inventory = Bukkit.createInventory(null, SIZE, title);
        populate();
        player.openInventory(inventory);
        refreshWarnCount(player);
    }

    /**
     * Fetches the count without blocking, then moves to the main thread with runTask before
     * touching Bukkit state. The result is dropped if the viewer has logged off or now has a
     * different top inventory open, e.g. after moving on to the history menu. In that case
     * warnCount keeps its old value. This is the only place warnCount is written; it is called
     * from open and after a successful removal in slot 40.
     */
    private void refreshWarnCount(Player viewer) {
        plugin.getWarnManager().getWarnCount(targetUuid).thenAccept(count ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (!viewer.isOnline()) return;
                    if (!viewer.getOpenInventory().getTopInventory().equals(inventory)) return;
                    // Set before populate, because populate reads the field for the head lore and
                    // for slot 40.
                    warnCount = count;
                    populate();
                }));
    }

    /**
     * Reads ban, mute, freeze, vanish and online state fresh on every call and writes all 54
     * slots, so calling it again is how the menu reflects a change. It writes straight into
     * inventory, so it must run after open has created it and on the main thread. Callers are
     * open, the freeze and fly toggles, the unban and unmute callbacks (after runTask) and
     * refreshWarnCount.
     */
    private void populate() {
        // Starts from an empty inventory so no item from an earlier state stays behind.
        inventory.clear();

        // The offline lookup feeds the skull whether or not the target is online. onlineTarget is
        // null when offline and alone decides isOnline.
        OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetUuid);
        Player onlineTarget = plugin.getServer().getPlayer(targetUuid);
        boolean isBanned  = plugin.getBanManager().isBanned(targetUuid);
        boolean isMuted   = plugin.getMuteManager().isMuted(targetUuid);
        boolean isFrozen  = plugin.getFreezeManager().isFrozen(targetUuid);
        boolean isVanished = plugin.getVanishManager().isVanished(targetUuid);
        boolean isOnline  = onlineTarget != null;

        // These Optionals supply the bracketed time in the head lore: "(Permanent)" for a
        // permanent punishment, otherwise the formatted remaining time. isBanned and getBan are
        // separate calls, so when the flag is set but no record comes back, the lore shows
        // "Banned" with no bracket. The Warnings line shows an ellipsis while warnCount is -1, a
        // green 0 at zero, and the yellow count otherwise.
        Optional<Punishment> ban  = plugin.getBanManager().getBan(targetUuid);
        Optional<Punishment> mute = plugin.getMuteManager().getMute(targetUuid);

        // One border item is reused for every filler slot, including slots 28, 33 and 34 when
        // their buttons are hidden.
        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();

        // ── Row 0 border ────────────────────────────────────────────────────
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);
        // The bottom row is filled here as well; slots 45 and 49 are overwritten with Back and
        // Close at the end, and the rest stay as border.
        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);

        // ── Slot 4 — Player head ────────────────────────────────────────────
        inventory.setItem(4,
                ItemBuilder.skull(offlineTarget)
                        .name("<white><bold>" + targetName)
                        .lore(
                                "<gray>Status: " + (isOnline ? "<green>Online" : "<red>Offline"),
                                "<gray>Ban: " + (isBanned ? "<red>Banned"
                                        + ban.map(p -> " <dark_gray>(" + (p.isPermanent() ? "Permanent" : TimeUtil.formatDuration(p.remainingMillis())) + ")").orElse("") : "<green>Clean"),
                                "<gray>Mute: " + (isMuted ? "<blue>Muted"
                                        + mute.map(p -> " <dark_gray>(" + (p.isPermanent() ? "Permanent" : TimeUtil.formatDuration(p.remainingMillis())) + ")").orElse("") : "<green>Clean"),
                                "<gray>Frozen: " + (isFrozen ? "<aqua>Yes" : "<green>No"),
                                "<gray>Vanished: " + (isVanished ? "<gray>Yes" : "<green>No"),
                                "<gray>Warnings: " + (warnCount < 0 ? "<dark_gray>…"
                                        : warnCount == 0 ? "<green>0"
                                        : "<yellow>" + warnCount)
                        ).build());

        // ── Row 1 — punishments ─────────────────────────────────────────────
        inventory.setItem(9, border);  inventory.setItem(17, border);

        // The lore reflects isBanned, but the click handler does not read it. Clicking while
        // banned still opens the prompt, and BanManager's false result produces the already-banned
        // message.
        inventory.setItem(10,
                ItemBuilder.of(Material.BARRIER)
                        .name("<red><bold>Permanent Ban")
                        .lore("<gray>Permanently ban this player.",
                              isBanned ? "<dark_gray>Already banned." : "<dark_gray>Click to ban.").build());

        // The hint shows the expected input: a duration token, a space, then the reason, matching
        // the split in the slot 11 handler.
        inventory.setItem(11,
                ItemBuilder.of(Material.CLOCK)
                        .name("<gold><bold>Temporary Ban")
                        .lore("<gray>Ban for a set duration.", "<dark_gray>e.g. 7d Hacking").build());

        // This and the later buttons that need a live player show a red offline line when
        // onlineTarget is null. Their handlers check target again at click time, since the state
        // can change between refreshes.
        inventory.setItem(12,
                ItemBuilder.of(Material.LEATHER_BOOTS)
                        .name("<yellow><bold>Kick")
                        .lore("<gray>Kick this player from the server.",
                              isOnline ? "<dark_gray>Click to kick." : "<red>Player is offline.").build());

        // Needs the target online because the handler reads the address from the connected player.
        inventory.setItem(13,
                ItemBuilder.of(Material.MAGMA_BLOCK)
                        .name("<dark_red><bold>IP Ban")
                        .lore("<gray>Ban this player's IP address.",
                              isOnline ? "<dark_gray>Click to IP ban." : "<red>Player is offline.").build());

        // As with the permanent ban, the label follows isMuted, and MuteManager's result decides
        // between the success and already-muted messages.
        inventory.setItem(14,
                ItemBuilder.of(Material.PAPER)
                        .name("<blue><bold>Permanent Mute")
                        .lore("<gray>Permanently mute this player.",
                              isMuted ? "<dark_gray>Already muted." : "<dark_gray>Click to mute.").build());

        // For "1h Spam", the handler parses "1h" as the duration and uses "Spam" as the reason.
        inventory.setItem(15,
                ItemBuilder.of(Material.WRITABLE_BOOK)
                        .name("<aqua><bold>Temporary Mute")
                        .lore("<gray>Mute for a set duration.", "<dark_gray>e.g. 1h Spam").build());

        // The lore is static; the warning count appears only on the head and in slot 40.
        inventory.setItem(16,
                ItemBuilder.of(Material.YELLOW_DYE)
                        .name("<yellow><bold>Warn")
                        .lore("<gray>Issue a warning to this player.", "<dark_gray>Click to warn.").build());

        // ── Row 2 — inspection ──────────────────────────────────────────────
        inventory.setItem(18, border);  inventory.setItem(26, border);

        // The handler requires the target online and the authorityadmin.inventory permission
        // before opening the editable view.
        inventory.setItem(19,
                ItemBuilder.of(Material.CHEST)
                        .name("<white><bold>View Inventory")
                        .lore("<gray>Open and edit this player's inventory.",
                              isOnline ? "<dark_gray>Click to open." : "<red>Player is offline.").build());

        // Shares the authorityadmin.inventory permission with the inventory view.
        inventory.setItem(20,
                ItemBuilder.of(Material.ENDER_CHEST)
                        .name("<light_purple><bold>Enderchest")
                        .lore("<gray>View this player's enderchest.",
                              isOnline ? "<dark_gray>Click to open." : "<red>Player is offline.").build());

        // The handler opens the stats menu with no online check, so this works for offline
        // targets.
        inventory.setItem(21,
                ItemBuilder.of(Material.NETHER_STAR)
                        .name("<aqua><bold>Player Stats")
                        .lore("<gray>Detailed statistics for this player.",
                              "<dark_gray>Click to view.").build());

        // The handler passes the live Player object, not the UUID, to the effects menu, which is
        // why it needs the target online.
        inventory.setItem(22,
                ItemBuilder.of(Material.EXPERIENCE_BOTTLE)
                        .name("<green><bold>Potion Effects")
                        .lore("<gray>Apply or remove potion effects.",
                              isOnline ? "<dark_gray>Click to open." : "<red>Player is offline.").build());

        // freeze / unfreeze toggle
        inventory.setItem(23,
                ItemBuilder.of(Material.PACKED_ICE)
                        .name("<aqua><bold>" + (isFrozen ? "Unfreeze" : "Freeze"))
                        .lore("<gray>" + (isFrozen ? "Unfreeze this player." : "Freeze this player in place."),
                              isOnline ? "<dark_gray>Click to " + (isFrozen ? "unfreeze." : "freeze.") : "<red>Player is offline.").build());

        // The handler sets health to the max-health attribute value and food and saturation to 20.
        inventory.setItem(24,
                ItemBuilder.of(Material.GOLDEN_APPLE)
                        .name("<green><bold>Heal & Feed")
                        .lore("<gray>Restore full health and hunger.",
                              isOnline ? "<dark_gray>Click to apply." : "<red>Player is offline.").build());

        // History is looked up by UUID and needs no online target.
        inventory.setItem(25,
                ItemBuilder.of(Material.BOOK)
                        .name("<gold><bold>View History")
                        .lore("<gray>View punishment history.", "<dark_gray>Click to view.").build());

        // Sits in row 4. The row 4 border loop skips slot 38, so this item is not overwritten.
        inventory.setItem(38,
                ItemBuilder.of(Material.DIAMOND_ORE)
                        .name("<aqua><bold>Mining Analytics")
                        .lore("<gray>How this player finds their ores.",
                              "<gray>Flags X-ray by counting buried finds.",
                              "<dark_gray>Click to view.").build());

        // ── Row 3 — utility ─────────────────────────────────────────────────
        inventory.setItem(27, border);  inventory.setItem(35, border);

        // The button appears only when the economy manager reports enabled; otherwise the slot is
        // border, and the handler returns early on the same check.
        if (plugin.getEconomyManager().isEnabled()) {
            inventory.setItem(28,
                    ItemBuilder.of(Material.GOLD_INGOT)
                            .name("<yellow><bold>Economy")
                            .lore("<gray>Manage this player's balance.", "<dark_gray>Click to open.").build());
        } else {
            inventory.setItem(28, border);
        }

        // Moves the staff member; the handler then closes the menu.
        inventory.setItem(29,
                ItemBuilder.of(Material.ENDER_PEARL)
                        .name("<light_purple><bold>Teleport To")
                        .lore("<gray>Teleport yourself to this player.",
                              isOnline ? "<dark_gray>Click to teleport." : "<red>Player is offline.").build());

        // Moves the target; the handler leaves the menu open.
        inventory.setItem(30,
                ItemBuilder.of(Material.COMPASS)
                        .name("<aqua><bold>Bring Here")
                        .lore("<gray>Teleport this player to you.",
                              isOnline ? "<dark_gray>Click to bring." : "<red>Player is offline.").build());

        // fly toggle — reads live allowFlight state
        boolean flying = isOnline && onlineTarget.getAllowFlight();
        // flying reflects allowFlight, not whether the target is airborne right now. isOnline
        // short-circuits, so onlineTarget is not dereferenced when it is null.
        inventory.setItem(31,
                ItemBuilder.of(Material.FEATHER)
                        .name("<white><bold>Fly: " + (flying ? "<green>ON" : "<red>OFF"))
                        .lore("<gray>Toggle flight for this player.",
                              isOnline ? "<dark_gray>Click to toggle." : "<red>Player is offline.").build());

        // The handler requires the target online and the authorityadmin.give permission.
        inventory.setItem(32,
                ItemBuilder.of(Material.CHEST)
                        .name("<green><bold>Give Item")
                        .lore("<gray>Give items from a menu to this player.",
                              isOnline ? "<dark_gray>Click to open." : "<red>Player is offline.").build());

        // dynamic unban — only shown when banned
        if (isBanned) {
            // Shown only while isBanned holds; after the unban callback reruns populate, the slot
            // turns back into border.
            inventory.setItem(33,
                    ItemBuilder.of(Material.GREEN_CONCRETE)
                            .name("<green><bold>Unban")
                            .lore("<gray>Revoke the ban for this player.", "<dark_gray>Click to unban.").build());
        } else {
            inventory.setItem(33, border);
        }

        // dynamic unmute — only shown when muted
        if (isMuted) {
            // Shown only while isMuted holds; the unmute callback reruns populate, which swaps it
            // back to border.
            inventory.setItem(34,
                    ItemBuilder.of(Material.LIME_CONCRETE)
                            .name("<green><bold>Unmute")
                            .lore("<gray>Revoke the mute for this player.", "<dark_gray>Click to unmute.").build());
        } else {
            inventory.setItem(34, border);
        }

        // ── Row 4 border (keeps the Mining Analytics button in slot 38) ─────
        for (int i = 36; i < 45; i++) if (i != 38) inventory.setItem(i, border);

        // ── Slot 40 — Remove warnings ────────────────────────────────────────
        boolean hasWarns = warnCount > 0;
        // The row 4 loop already placed a border here; this overwrites it. With warnCount 3 the
        // dye is lime and the lore reads "Active warnings: 3", left-click removes one and
        // right-click removes all 3. At -1 or 0 the dye is grey, the right-click line is empty and
        // shows as a blank lore line.
        inventory.setItem(40,
                ItemBuilder.of(hasWarns ? Material.LIME_DYE : Material.GRAY_DYE)
                        .name(hasWarns ? "<green><bold>Remove Warnings" : "<gray><bold>Remove Warnings")
                        .lore(
                                "<gray>Active warnings: " + (warnCount < 0 ? "<dark_gray>loading…"
                                        : warnCount == 0 ? "<green>none"
                                        : "<yellow>" + warnCount),
                                "",
                                hasWarns ? "<yellow>▶ Left-click <gray>remove the most recent one"
                                         : "<dark_gray>Nothing to remove.",
                                hasWarns ? "<yellow>▶ Right-click <gray>remove all " + warnCount : "",
                                "<dark_gray>Or use /unwarn " + targetName + " [amount]"
                        ).build());

        // ── Row 5 — navigation ──────────────────────────────────────────────
        inventory.setItem(45,
                ItemBuilder.of(Material.ARROW)
                        .name("<yellow>← Back")
                        .lore("<gray>Return to player list.").build());

        // Close carries no lore; slot 49 in the handler just closes the inventory.
        inventory.setItem(49,
                ItemBuilder.of(Material.BARRIER)
                        .name("<red>Close").build());
    }

    /**
     * Every click is cancelled first, so no item can be taken from or placed into the menu
     * whatever the slot. Dispatch is by slot index, and unmatched slots do nothing. target is
     * resolved once here and captured by the input callbacks, so they act on the Player object
     * found at click time.
     */
    @Override
    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        // Non-player clickers stop here, after the cancel.
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        plugin.getGuiManager().playClickSound(staff);

        // Null when the target is offline; each slot that needs a live player checks it.
        Player target = plugin.getServer().getPlayer(targetUuid);

        switch (event.getSlot()) {

            // The menu is closed so the staff member can type. The callback receives the responder
            // and their text, and the text is passed to ban as the reason. The boolean future
            // result picks between the already-banned and success messages.
            case 10 -> { // Permanent ban
                if (!staff.hasPermission("authorityadmin.ban")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-ban", (s, input) ->
                        plugin.getBanManager().ban(s, targetUuid, targetName, input).thenAccept(ok -> {
                            if (!ok) plugin.getMessageUtil().send(s, "ban.already-banned", Map.of("player", targetName));
                            else plugin.getMessageUtil().send(s, "ban.success", Map.of("player", targetName));
                        }));
            }

            case 11 -> { // Temporary ban
                if (!staff.hasPermission("authorityadmin.tempban")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-tempban", (s, input) -> {
                    // "7d Hacking" splits into "7d" and "Hacking". A bare "7d" gives one part, so
                    // the reason falls back to settings.default-reason. The try covers parsing and
                    // the tempBan call, so an IllegalArgumentException from either is reported as
                    // invalid-duration. The success message formats dur back with formatDuration.
                    String[] parts = input.split(" ", 2);
                    try {
                        long dur = TimeUtil.parseDuration(parts[0]);
                        String reason = parts.length > 1 ? parts[1] : plugin.getConfig().getString("settings.default-reason", "No reason provided");
                        plugin.getBanManager().tempBan(s, targetUuid, targetName, dur, reason).thenAccept(ok -> {
                            if (!ok) plugin.getMessageUtil().send(s, "ban.already-banned", Map.of("player", targetName));
                            else plugin.getMessageUtil().send(s, "tempban.success", Map.of("player", targetName, "duration", TimeUtil.formatDuration(dur)));
                        });
                    } catch (IllegalArgumentException e) {
                        plugin.getMessageUtil().send(s, "invalid-duration");
                    }
                });
            }

            // target is checked before the menu closes, so an offline target leaves the menu open
            // with a not-found message.
            case 12 -> { // Kick
                if (!staff.hasPermission("authorityadmin.kick")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-kick", (s, input) -> {
                    // Blank input, including whitespace only, falls back to the configured default
                    // reason. The kick text is the target's kick-message template filled with the
                    // reason and the staff name. The broadcast follows
                    // settings.broadcast-punishments, which defaults to true.
                    String reason = input.isBlank() ? plugin.getConfig().getString("settings.default-reason", "No reason provided") : input;
                    target.kick(plugin.getMessageUtil().parse(
                            plugin.getMessageUtil().getRaw("kick.kick-message", target),
                            Map.of("reason", reason, "staff", s.getName())));
                    plugin.getMessageUtil().send(s, "kick.success", Map.of("player", targetName));
                    if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                        plugin.getMessageUtil().broadcast("kick.broadcast",
                                Map.of("player", targetName, "staff", s.getName(), "reason", reason));
                    }
                });
            }

            case 13 -> { // IP ban
                if (!staff.hasPermission("authorityadmin.ipban")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                // The address is read now, while the player is online, and captured by the callback;
                // getAddress() can be null, which stops the action.
                String ip = target.getAddress() != null ? target.getAddress().getAddress().getHostAddress() : null;
                if (ip == null) {
                    plugin.getMessageUtil().send(staff, "ipban.no-ip"); return;
                }
                staff.closeInventory();
                // Reuses the ban prompt; the typed text is stored as the reason and used in the
                // kick and broadcast. After addIpBan completes, the kick is scheduled onto the
                // main thread with runTask. The success and broadcast messages are sent directly
                // from the completion callback.
                plugin.getInputManager().await(staff, "gui.input-prompt-ban", (s, input) ->
                        plugin.getDatabaseManager().addIpBan(ip, input, s.getName()).thenRun(() -> {
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                target.kick(plugin.getMessageUtil().parse(
                                        plugin.getMessageUtil().getRaw("ipban.kick-message", target),
                                        Map.of("reason", input, "staff", s.getName())));
                            });
                            plugin.getMessageUtil().send(s, "ipban.success", Map.of("target", targetName));
                            if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
                                plugin.getMessageUtil().broadcast("ipban.broadcast",
                                        Map.of("player", targetName, "staff", s.getName(), "reason", input));
                            }
                        }));
            }

            // Mirrors the permanent ban: the typed text becomes the reason, and the boolean result
            // chooses between the success and already-muted messages.
            case 14 -> { // Permanent mute
                if (!staff.hasPermission("authorityadmin.mute")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-mute", (s, input) ->
                        plugin.getMuteManager().mute(s, targetUuid, targetName, input).thenAccept(ok -> {
                            if (!ok) plugin.getMessageUtil().send(s, "mute.already-muted", Map.of("player", targetName));
                            else plugin.getMessageUtil().send(s, "mute.success", Map.of("player", targetName));
                        }));
            }

            case 15 -> { // Temporary mute
                if (!staff.hasPermission("authorityadmin.tempmute")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                staff.closeInventory();
                // Same input rules as the temporary ban: the first space-separated token is the
                // duration and the rest is the reason. A parse failure sends invalid-duration.
                plugin.getInputManager().await(staff, "gui.input-prompt-tempmute", (s, input) -> {
                    String[] parts = input.split(" ", 2);
                    try {
                        long dur = TimeUtil.parseDuration(parts[0]);
                        String reason = parts.length > 1 ? parts[1] : plugin.getConfig().getString("settings.default-reason", "No reason provided");
                        plugin.getMuteManager().tempMute(s, targetUuid, targetName, dur, reason).thenAccept(ok -> {
                            if (!ok) plugin.getMessageUtil().send(s, "mute.already-muted", Map.of("player", targetName));
                            else plugin.getMessageUtil().send(s, "tempmute.success",
                                    Map.of("player", targetName, "duration", TimeUtil.formatDuration(dur)));
                        });
                    } catch (IllegalArgumentException e) {
                        plugin.getMessageUtil().send(s, "invalid-duration");
                    }
                });
            }

            // The typed text goes to warn unchanged, with no confirmation message from this menu.
            // warnCount is not refreshed here because the menu has been closed.
            case 16 -> { // Warn
                if (!staff.hasPermission("authorityadmin.warn")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-warn", (s, input) ->
                        plugin.getWarnManager().warn(s, targetUuid, targetName, input));
            }

            // The online check runs before the permission check, so an offline target reports
            // not-found even to staff without the permission.
            case 19 -> { // View inventory
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                if (!staff.hasPermission("authorityadmin.inventory")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                plugin.getGuiManager().open(staff, new PlayerInventoryGui(plugin, targetUuid, targetName));
            }

            // Same order of checks and same permission node as the inventory view.
            case 20 -> { // Enderchest
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                if (!staff.hasPermission("authorityadmin.inventory")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                plugin.getGuiManager().open(staff, new PlayerEnderchestGui(plugin, targetUuid, targetName));
            }

            // No online or permission check; it works for offline targets.
            case 21 -> { // Player stats
                plugin.getGuiManager().open(staff, new PlayerStatsGui(plugin, targetUuid, targetName));
            }

            // The live target is required because PotionEffectsGui receives the Player object
            // itself.
            case 22 -> { // Potion effects
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                if (!staff.hasPermission("authorityadmin.potion")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                plugin.getGuiManager().open(staff, new PotionEffectsGui(plugin, target));
            }

            // The decision uses FreezeManager's current state, not the button label, so a stale
            // menu still toggles the right way. populate then flips the label and head lore while
            // the menu stays open.
            case 23 -> { // Freeze / unfreeze toggle
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                if (plugin.getFreezeManager().isFrozen(targetUuid)) {
                    plugin.getFreezeManager().unfreeze(target, staff);
                } else {
                    plugin.getFreezeManager().freeze(target, staff);
                }
                populate(); // refresh button label immediately
            }

            // When the max-health attribute is absent, health is left as it is, but food and
            // saturation still become 20. Nothing displayed here changes, so there is no populate.
            case 24 -> { // Heal & feed
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                AttributeInstance maxHealth = target.getAttribute(Attribute.MAX_HEALTH);
                if (maxHealth != null) {
                    target.setHealth(maxHealth.getValue());
                }
                target.setFoodLevel(20);
                target.setSaturation(20f);
                plugin.getMessageUtil().send(staff, "player-action.healed", Map.of("player", targetName));
            }

            case 25 -> { // View history
                plugin.getGuiManager().open(staff, new PunishmentHistoryGui(plugin, targetUuid, targetName));
            }

            // The enabled check is repeated because slot 28 is just border when disabled. Missing
            // permission returns with no message.
            case 28 -> { // Economy
                if (!plugin.getEconomyManager().isEnabled()) return;
                if (!staff.hasPermission("authorityadmin.economy")) return;
                plugin.getGuiManager().open(staff, new EconomyGui(plugin, targetUuid, targetName));
            }

            // The staff member is moved before the menu is closed; Bring Here below keeps the menu
            // open instead.
            case 29 -> { // Teleport to player
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                staff.teleport(target.getLocation());
                plugin.getMessageUtil().send(staff, "player-action.teleported-to", Map.of("player", targetName));
                staff.closeInventory();
            }

            case 30 -> { // Bring here
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                target.teleport(staff.getLocation());
                plugin.getMessageUtil().send(staff, "player-action.teleported-here", Map.of("player", targetName));
            }

            // The toggle reads allowFlight at click time. Enabling also sets flying so the target
            // starts flying right away; disabling calls only setAllowFlight(false). populate then
            // updates the ON/OFF label.
            case 31 -> { // Fly toggle
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                boolean nowFlying = !target.getAllowFlight();
                target.setAllowFlight(nowFlying);
                if (nowFlying) target.setFlying(true);
                plugin.getMessageUtil().send(staff,
                        nowFlying ? "player-action.fly-enabled" : "player-action.fly-disabled",
                        Map.of("player", targetName));
                populate(); // refresh fly button
            }

            // Online check first, then the authorityadmin.give permission, then the item menu
            // replaces this one.
            case 32 -> { // Give item
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName)); return;
                }
                if (!staff.hasPermission("authorityadmin.give")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                plugin.getGuiManager().open(staff, new GiveItemGui(plugin, targetUuid, targetName));
            }

            // The staff message and populate run on the main thread via runTask. populate runs
            // even when ok is false, so slot 33 and the head lore match BanManager's state either
            // way.
            case 33 -> { // Unban (only present when banned)
                plugin.getBanManager().unban(targetUuid, targetName, staff.getName()).thenAccept(ok -> {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        if (ok) plugin.getMessageUtil().send(staff, "unban.success", Map.of("player", targetName));
                        populate();
                    });
                });
            }

            // The notice to the target is sent from the completion callback before runTask, using
            // the target captured at click time; it is skipped if the target was offline then. The
            // staff message and populate run on the main thread.
            case 34 -> { // Unmute (only present when muted)
                plugin.getMuteManager().unmute(targetUuid, targetName, staff.getName()).thenAccept(ok -> {
                    if (ok && target != null) plugin.getMessageUtil().send(target, "unmute.notify");
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        if (ok) plugin.getMessageUtil().send(staff, "unmute.success", Map.of("player", targetName));
                        populate();
                    });
                });
            }

            // Needs authorityadmin.minestats and works for offline targets.
            case 38 -> { // Mining analytics
                if (!staff.hasPermission("authorityadmin.minestats")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                plugin.getGuiManager().open(staff, new MiningStatsGui(plugin, targetUuid, targetName));
            }

            // warnCount <= 0 returns, so nothing happens while loading (-1) or at zero. With
            // warnCount 3, a left-click asks to remove 1 and a right-click asks to remove 3. The
            // remaining figure uses the cached count, floored at zero: removing 1 reports 2. A
            // nonzero removal then re-fetches the real count. When nothing is removed, only the
            // no-warnings message is sent.
            case 40 -> { // Remove warnings
                if (!staff.hasPermission("authorityadmin.unwarn")) {
                    plugin.getMessageUtil().send(staff, "no-permission"); return;
                }
                if (warnCount <= 0) return;
                int amount = event.isRightClick() ? warnCount : 1;
                plugin.getWarnManager().removeWarnings(targetUuid, targetName, staff.getName(), amount).thenAccept(removed ->
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            if (removed == 0) {
                                plugin.getMessageUtil().send(staff, "unwarn.no-warnings", Map.of("player", targetName));
                            } else {
                                plugin.getMessageUtil().send(staff, "unwarn.success", Map.of(
                                        "player", targetName,
                                        "count", String.valueOf(removed),
                                        "remaining", String.valueOf(Math.max(0, warnCount - removed))
                                ));
                                // re-fetch count and refresh head lore + slot 40
                                refreshWarnCount(staff);
                            }
                        }));
            }

            // Replaces this menu with the player list; slot 49 closes without opening anything.
            case 45 -> plugin.getGuiManager().open(staff, new PlayerListGui(plugin)); // back
            case 49 -> staff.closeInventory(); // close
        }
    }
}
