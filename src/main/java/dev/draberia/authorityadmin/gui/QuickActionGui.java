/*
 * Builds and drives a six-row chest menu that lets a staff member act on one player, identified by
 * UUID, from a single screen. open creates a fresh inventory and calls populate, which reads the
 * current ban, mute and freeze state and the live online player to draw the buttons. handleClick
 * then maps the clicked slot number to an action. Actions that need a reason or duration close the
 * menu and hand a callback to the input manager, which runs later with the staff member's chat
 * text, while template buttons apply fixed reasons and durations at once. Slot numbers drawn in
 * populate and matched in handleClick must stay in step, and the freeze and fly clicks redraw the
 * same inventory by calling populate again.
 */
package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.ItemBuilder;
import dev.draberia.authorityadmin.util.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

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
 * Compact 54-slot quick-action panel for a single player.
 *
 * Bans, tempbans, mutes and tempmutes require chat input for the reason (or custom duration),
 * then execute directly from here without navigating to other GUIs.
 *
 * Layout:
 * | Row | Slots   | Contents                                              |
 * |-----|---------|-------------------------------------------------------|
 * | 0   | 0–8     | Border                                                |
 * | 1   | 9       | Border                                                |
 * | 1   |10–16    | Discipline: Ban, TempBan, Kick, IPBan, Mute, TempMute, Warn |
 * | 1   | 17      | Border                                                |
 * | 2   | 18      | Border                                                |
 * | 2   | 19–25   | Utility: Freeze, TP-To, Bring, Heal, Fly, Inv, History|
 * | 2   | 26      | Border                                                |
 * | 3   |27–35    | Ban Templates (predefined reason and duration)        |
 * | 4   |36–44    | Mute/Kick Templates (multiple durations)              |
 * | 5   |45–53    | Border / Back, Full-profile + Close buttons           |
 */
public class QuickActionGui extends Gui {

    // ── Quick-action ban/mute template ────────────────────────────────────────

    private record Template(String label, Material icon, String reason, long duration, String type) {}

    /**
     * Permanent templates use a duration of -1, which populate shows as "Permanent" and
     * applyBanTemplate routes to ban instead of tempBan. The others hold whatever parseDuration
     * returns for strings like "7d", and because that call runs during static initialization, an
     * exception from it would stop the whole class from loading. Entries are drawn from slot 28 in
     * list order, and handleClick maps slots 28–32 to indices 0–4, so adding, removing or
     * reordering entries needs a matching change there.
     */
    private static final List<Template> BAN_TEMPLATES = List.of(
            new Template("Hacking / Cheating",   Material.BLAZE_POWDER,    "Hacking or use of unauthorized game modifications", -1,         "BAN"),
            new Template("Griefing",             Material.TNT,             "Griefing / Destruction of player property",          TimeUtil.parseDuration("7d"), "BAN"),
            new Template("NSFW Content",         Material.MAGMA_BLOCK,     "NSFW / Inappropriate content or behavior",          -1,         "BAN"),
            new Template("Advertising",          Material.PAPER,           "Advertising external servers or services",           TimeUtil.parseDuration("3d"), "BAN"),
            new Template("Bug Exploit",          Material.COMMAND_BLOCK,   "Exploiting server bugs or game vulnerabilities",     TimeUtil.parseDuration("7d"), "BAN")
    );

    /**
     * Entries are drawn from slot 37 and clicked through slots 37–41 as indices 0–4. "KICK"
     * entries carry duration 0, which is never displayed because their lore prints "Kick". Every
     * "MUTE" entry here has a finite duration, so each one is applied through tempMute and checked
     * against the tempmute permission.
     */
    private static final List<Template> MUTE_KICK_TEMPLATES = List.of(
            new Template("Spam / Flood",         Material.REPEATER,        "Chat spam or flooding",                              TimeUtil.parseDuration("2h"),  "MUTE"),
            new Template("Toxic Behavior",       Material.ROTTEN_FLESH,    "Toxic behavior / Disrespectful language",            TimeUtil.parseDuration("24h"), "MUTE"),
            new Template("NSFW Chat",            Material.ORANGE_DYE,      "NSFW / Explicit content in chat",                   TimeUtil.parseDuration("7d"),  "MUTE"),
            new Template("AFK — Kick",           Material.CLOCK,           "AFK / Away from keyboard for too long",             0,            "KICK"),
            new Template("Rule Violation — Kick",Material.WRITABLE_BOOK,   "Please review and follow server rules (/rules)",     0,            "KICK")
    );

    /**
     * Six rows of nine slots; this is also the upper bound of the bottom-bar border loop.
     */
    private static final int SIZE = 54;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Key for every state lookup and punishment call; the player may be offline, so live objects
     * are fetched from it on each draw and each click.
     */
    private final UUID   targetUuid;
    /**
     * Used only for display and message placeholders; it is stored as passed in and never re-read
     * from the server.
     */
    private final String targetName;

    /**
     * Only stores the target; no inventory exists until open is called.
     */
    public QuickActionGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player admin) {
        // A new inventory with no holder is created on every open, so reopening always starts from
        // an empty grid that populate then fills.
        inventory = Bukkit.createInventory(null, SIZE,
                MM.deserialize("<dark_gray>⚡ Quick Actions: <white>" + targetName));
        // Filling happens before openInventory, so the staff member never sees a half-drawn menu.
        populate(admin);
        admin.openInventory(inventory);
    }

    /**
     * Draws every slot from current state. It can be rerun on the already open inventory to
     * refresh labels, as the freeze and fly clicks do.
     */
    private void populate(Player admin) {
        // Clearing first makes a redraw start from nothing, so no stale item survives when a
        // refresh changes what a slot shows.
        inventory.clear();

        ItemStack border     = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();

        // Fills the whole top row; slot 4 is overwritten by the player head below.
        for (int i = 0; i < 9; i++) inventory.setItem(i, border);

        // The offline lookup supplies the head skin even when the target is not online. getPlayer
        // returns null in that case, which is what isOnline tests.
        OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetUuid);
        Player        target        = plugin.getServer().getPlayer(targetUuid);

        // State is read once per draw, so these labels only change when populate runs again.
        boolean isBanned = plugin.getBanManager().isBanned(targetUuid);
        boolean isMuted  = plugin.getMuteManager().isMuted(targetUuid);
        boolean isFrozen = plugin.getFreezeManager().isFrozen(targetUuid);
        boolean isOnline = target != null;

        // ── Player info header (slot 4) ───────────────────────────────────────

        inventory.setItem(4, ItemBuilder.skull(offlineTarget)
                .name("<white><bold>" + targetName)
                .lore(
                        "<gray>Status:  " + (isOnline ? "<green>Online" : "<red>Offline"),
                        "<gray>Banned:  " + (isBanned ? "<red>Yes" : "<green>No"),
                        "<gray>Muted:   " + (isMuted  ? "<blue>Yes" : "<green>No"),
                        "<gray>Frozen:  " + (isFrozen ? "<aqua>Yes" : "<green>No"),
                        "",
                        "<dark_gray>Admin quick-action panel."
                ).build());

        // Side borders of the discipline row, whose slots 10–16 are filled next.
        for (int i : new int[]{9, 17}) inventory.setItem(i, border);

        // ── Discipline row (slot 10–16) ───────────────────────────────────────
        // Bans, tempbans, mutes & tempmutes collect reason/duration via chat.
        // Kick goes through the simple kick flow here. IP ban also here.

        inventory.setItem(10, ItemBuilder.of(Material.BARRIER)
                .name("<red><bold>Permanent Ban")
                .lore("<gray>Custom reason via chat.", isBanned ? "<red>Already banned." : "<dark_gray>Click to ban.")
                .build());

        // The lore does not depend on state; whether the player is already banned is reported only
        // after the chat input, from the ban manager's result.
        inventory.setItem(11, ItemBuilder.of(Material.CLOCK)
                .name("<gold><bold>Temporary Ban")
                .lore("<gray>Custom duration + reason.", "<dark_gray>e.g. 7d Hacking")
                .build());

        inventory.setItem(12, ItemBuilder.of(Material.LEATHER_BOOTS)
                .name("<yellow><bold>Kick")
                .lore("<gray>Custom reason via chat.", isOnline ? "<dark_gray>Click to kick." : "<red>Offline.")
                .build());

        // Marked Offline when the target is away, because the click handler reads the address from
        // the live connection.
        inventory.setItem(13, ItemBuilder.of(Material.MAGMA_BLOCK)
                .name("<dark_red><bold>IP Ban")
                .lore("<gray>Ban the player's IP address.", isOnline ? "<dark_gray>Click to IP ban." : "<red>Offline.")
                .build());

        inventory.setItem(14, ItemBuilder.of(Material.PAPER)
                .name("<blue><bold>Permanent Mute")
                .lore("<gray>Custom reason via chat.", isMuted ? "<blue>Already muted." : "<dark_gray>Click to mute.")
                .build());

        inventory.setItem(15, ItemBuilder.of(Material.WRITABLE_BOOK)
                .name("<aqua><bold>Temporary Mute")
                .lore("<gray>Custom duration + reason.", "<dark_gray>e.g. 1h Spam")
                .build());

        inventory.setItem(16, ItemBuilder.of(Material.YELLOW_DYE)
                .name("<yellow><bold>Warn")
                .lore("<gray>Issue a formal warning.", "<dark_gray>Click to warn.")
                .build());

        // Side borders of the utility row.
        inventory.setItem(18, border);
        inventory.setItem(26, border);

        // ── Utility row (slot 19–25) ──────────────────────────────────────────

        inventory.setItem(19, ItemBuilder.of(Material.PACKED_ICE)
                .name("<aqua><bold>" + (isFrozen ? "Unfreeze" : "Freeze"))
                .lore("<gray>" + (isFrozen ? "Unfreeze this player." : "Freeze this player in place."),
                        isOnline ? "<dark_gray>Click to toggle." : "<red>Offline.")
                .build());

        inventory.setItem(20, ItemBuilder.of(Material.ENDER_PEARL)
                .name("<light_purple><bold>Teleport To")
                .lore("<gray>Teleport yourself to this player.", isOnline ? "<dark_gray>Click." : "<red>Offline.")
                .build());

        inventory.setItem(21, ItemBuilder.of(Material.COMPASS)
                .name("<aqua><bold>Bring Here")
                .lore("<gray>Teleport this player to you.", isOnline ? "<dark_gray>Click." : "<red>Offline.")
                .build());

        inventory.setItem(22, ItemBuilder.of(Material.GOLDEN_APPLE)
                .name("<green><bold>Heal & Feed")
                .lore("<gray>Restore full health and hunger.", isOnline ? "<dark_gray>Click." : "<red>Offline.")
                .build());

        // The short-circuit keeps getAllowFlight from being called on a null target. The label
        // shows whether flight is allowed, not whether the player is in the air right now.
        boolean flying = isOnline && target.getAllowFlight();
        inventory.setItem(23, ItemBuilder.of(Material.FEATHER)
                .name("<white><bold>Fly: " + (flying ? "<green>ON" : "<red>OFF"))
                .lore("<gray>Toggle flight for this player.", isOnline ? "<dark_gray>Click to toggle." : "<red>Offline.")
                .build());

        inventory.setItem(24, ItemBuilder.of(Material.CHEST)
                .name("<white><bold>View Inventory")
                .lore("<gray>Open and edit the inventory.", isOnline ? "<dark_gray>Click." : "<red>Offline.")
                .build());

        // History needs no online player, so its lore never switches to Offline.
        inventory.setItem(25, ItemBuilder.of(Material.BOOK)
                .name("<gold><bold>View History")
                .lore("<gray>Punishment history.", "<dark_gray>Click.")
                .build());

        // ── Ban template row (slots 27–35) ───────────────────────────────────

        inventory.setItem(27, ItemBuilder.of(Material.RED_STAINED_GLASS_PANE)
                .name("<red><bold>Ban Templates")
                .lore("<gray>One-click bans with predefined reasons.")
                .build());

        // Example: index 1 (Griefing) lands in slot 29 with its duration text from formatDuration
        // of the parsed 7d value, while index 0 has -1 and shows Permanent.
        for (int i = 0; i < BAN_TEMPLATES.size(); i++) {
            Template t = BAN_TEMPLATES.get(i);
            String durStr = t.duration() == -1 ? "Permanent" : TimeUtil.formatDuration(t.duration());
            inventory.setItem(28 + i, ItemBuilder.of(t.icon())
                    .name("<red><bold>" + t.label())
                    .lore(
                            "<gray>Reason: <white>" + t.reason(),
                            "<gray>Duration: <yellow>" + durStr,
                            "",
                            "<dark_gray>Click to apply instantly — no input needed."
                    ).build());
        }
        // With five templates this fills slots 33–35. The start index follows the list size, so a
        // shorter list widens the border.
        for (int i = 28 + BAN_TEMPLATES.size(); i < 36; i++) inventory.setItem(i, border);

        // ── Mute/Kick template row (slots 36–44) ─────────────────────────────

        inventory.setItem(36, ItemBuilder.of(Material.BLUE_STAINED_GLASS_PANE)
                .name("<blue><bold>Mute / Kick Templates")
                .lore("<gray>One-click mutes and kicks.")
                .build());

        // The type decides both colour and wording: kicks show a yellow "Kick", mutes a blue
        // formatted duration.
        for (int i = 0; i < MUTE_KICK_TEMPLATES.size(); i++) {
            Template t      = MUTE_KICK_TEMPLATES.get(i);
            boolean  isKick = t.type().equals("KICK");
            String   durStr = isKick ? "Kick" : TimeUtil.formatDuration(t.duration());
            String   color  = isKick ? "<yellow>" : "<blue>";
            inventory.setItem(37 + i, ItemBuilder.of(t.icon())
                    .name(color + "<bold>" + t.label())
                    .lore(
                            "<gray>Reason: <white>" + t.reason(),
                            "<gray>Action: " + color + durStr,
                            "",
                            "<dark_gray>Click to apply instantly — no input needed."
                    ).build());
        }
        // Borders slots 42–44 when the list holds five templates.
        for (int i = 37 + MUTE_KICK_TEMPLATES.size(); i < 45; i++) inventory.setItem(i, border);

        // ── Bottom bar (slots 45–53) ──────────────────────────────────────────

        for (int i = 45; i < SIZE; i++) inventory.setItem(i, border);

        // Slots 45, 49 and 53 overwrite the border just laid, so these items must be set after the
        // loop.
        inventory.setItem(45, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Player List")
                .lore("<gray>Return to the player list.")
                .build());

        inventory.setItem(49, ItemBuilder.of(Material.NETHER_STAR)
                .name("<white><bold>Full Management Panel")
                .lore("<gray>Open the complete admin panel",
                        "<gray>for this player.",
                        "<dark_gray>Click to open.")
                .build());

        inventory.setItem(53, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close")
                .build());
    }

    /**
     * Routes a click by its slot index. Slots without a case, such as borders and headers, do
     * nothing beyond cancelling the event and playing the sound.
     */
    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled before anything else, so no item can be moved out of the menu whichever slot
        // is clicked.
        event.setCancelled(true);
        // Non-player clickers are ignored; the pattern binds the clicker as staff for the rest of
        // the method.
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        plugin.getGuiManager().playClickSound(staff);

        // Resolved at click time, not draw time, so a player who logged off after the menu was
        // drawn gives null here and the online-only actions report player-not-found.
        Player target = plugin.getServer().getPlayer(targetUuid);
        int    slot   = event.getSlot();

        switch (slot) {

            // ── Permanent ban — reason via chat ───────────────────────────────
            case 10 -> {
                // Permission is checked before closing, so a refused click leaves the menu open.
                // After closing, the callback receives the sender and the chat text, which is
                // passed whole as the reason. The ban manager's boolean chooses between the
                // success and already-banned messages.
                if (!staff.hasPermission("authorityadmin.ban")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-ban", (s, input) ->
                        plugin.getBanManager().ban(s, targetUuid, targetName, input)
                                .thenAccept(ok -> plugin.getMessageUtil().send(s,
                                        ok ? "ban.success" : "ban.already-banned",
                                        Map.of("player", targetName))));
            }

            // ── Temp ban — input is "<duration> [reason]" ─────────────────────
            case 11 -> {
                // As with the permanent ban, a denied staff member keeps the menu open.
                if (!staff.hasPermission("authorityadmin.tempban")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-tempban", (s, input) -> {
                    // Splits at the first space only: "7d Hacking again" gives ["7d", "Hacking
                    // again"], while "7d" alone gives one element and the configured default
                    // reason.
                    String[] parts = input.split(" ", 2);
                    try {
                        // A duration string that fails to parse surfaces as an
                        // IllegalArgumentException and is caught below.
                        long dur = TimeUtil.parseDuration(parts[0]);
                        String reason = parts.length > 1 ? parts[1]
                                : plugin.getConfig().getString("settings.default-reason", "No reason provided");
                        // The duration placeholder is supplied only on success; the already-banned
                        // message gets just the player name.
                        plugin.getBanManager().tempBan(s, targetUuid, targetName, dur, reason)
                                .thenAccept(ok -> plugin.getMessageUtil().send(s,
                                        ok ? "tempban.success" : "ban.already-banned",
                                        ok ? Map.of("player", targetName, "duration", TimeUtil.formatDuration(dur))
                                                : Map.of("player", targetName)));
                    } catch (IllegalArgumentException e) {
                        // Nothing is banned in this case; the staff member only gets the
                        // invalid-duration message and must click again.
                        plugin.getMessageUtil().send(s, "invalid-duration");
                    }
                });
            }

            // ── Kick — prompt asks for reason (empty = use default) ───────────
            case 12 -> {
                if (!staff.hasPermission("authorityadmin.kick")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                // Checked before prompting, because the kick needs the live Player object that the
                // callback captures.
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-kick", (s, input) -> {
                    // Blank or whitespace-only input falls back to the configured default reason.
                    String reason = input.isBlank()
                            ? plugin.getConfig().getString("settings.default-reason", "No reason provided")
                            : input;
                    // The kick goes through runTask so it executes on the server's main thread,
                    // whatever thread delivers the chat input. The success message and broadcast
                    // below are sent without waiting for it.
                    plugin.getServer().getScheduler().runTask(plugin, () ->
                            target.kick(plugin.getMessageUtil().parse(
                                    plugin.getMessageUtil().getRaw("kick.kick-message", target),
                                    Map.of("reason", reason, "staff", s.getName()))));
                    plugin.getMessageUtil().send(s, "kick.success", Map.of("player", targetName));
                    // Broadcasting is on unless the config explicitly sets it to false.
                    if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true))
                        plugin.getMessageUtil().broadcast("kick.broadcast",
                                Map.of("player", targetName, "staff", s.getName(), "reason", reason));
                });
            }

            // ── IP Ban ────────────────────────────────────────────────────────
            case 13 -> {
                if (!staff.hasPermission("authorityadmin.ipban")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // The address comes from the live connection. getAddress can be null, and in that
                // case the IP ban stops with ipban.no-ip before any prompt.
                String ip = target.getAddress() != null ? target.getAddress().getAddress().getHostAddress() : null;
                if (ip == null) { plugin.getMessageUtil().send(staff, "ipban.no-ip"); return; }
                staff.closeInventory();
                // Reuses the ban prompt and stores the chat text as the reason along with the
                // staff name. The kick and the success message happen only after the database
                // write completes, and the kick is scheduled back on the main thread.
                plugin.getInputManager().await(staff, "gui.input-prompt-ban", (s, input) ->
                        plugin.getDatabaseManager().addIpBan(ip, input, s.getName()).thenRun(() -> {
                            plugin.getServer().getScheduler().runTask(plugin, () ->
                                    target.kick(plugin.getMessageUtil().parse(
                                            plugin.getMessageUtil().getRaw("ipban.kick-message", target),
                                            Map.of("reason", input, "staff", s.getName()))));
                            plugin.getMessageUtil().send(s, "ipban.success", Map.of("target", targetName));
                        }));
            }

            // ── Permanent mute ────────────────────────────────────────────────
            case 14 -> {
                if (!staff.hasPermission("authorityadmin.mute")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                staff.closeInventory();
                // Same flow as the permanent ban, but through the mute manager and its mute
                // messages.
                plugin.getInputManager().await(staff, "gui.input-prompt-mute", (s, input) ->
                        plugin.getMuteManager().mute(s, targetUuid, targetName, input)
                                .thenAccept(ok -> plugin.getMessageUtil().send(s,
                                        ok ? "mute.success" : "mute.already-muted",
                                        Map.of("player", targetName))));
            }

            // ── Temp mute ─────────────────────────────────────────────────────
            case 15 -> {
                if (!staff.hasPermission("authorityadmin.tempmute")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                staff.closeInventory();
                plugin.getInputManager().await(staff, "gui.input-prompt-tempmute", (s, input) -> {
                    // Parsed exactly like the temp ban input: the first token is the duration and
                    // the rest is the reason.
                    String[] parts = input.split(" ", 2);
                    try {
                        long dur = TimeUtil.parseDuration(parts[0]);
                        String reason = parts.length > 1 ? parts[1]
                                : plugin.getConfig().getString("settings.default-reason", "No reason provided");
                        plugin.getMuteManager().tempMute(s, targetUuid, targetName, dur, reason)
                                .thenAccept(ok -> plugin.getMessageUtil().send(s,
                                        ok ? "tempmute.success" : "mute.already-muted",
                                        ok ? Map.of("player", targetName, "duration", TimeUtil.formatDuration(dur))
                                                : Map.of("player", targetName)));
                    } catch (IllegalArgumentException e) {
                        plugin.getMessageUtil().send(s, "invalid-duration");
                    }
                });
            }

            // ── Warn ──────────────────────────────────────────────────────────
            case 16 -> {
                if (!staff.hasPermission("authorityadmin.warn")) { plugin.getMessageUtil().send(staff, "no-permission"); return; }
                staff.closeInventory();
                // No message is sent here; any feedback comes from the warn manager.
                plugin.getInputManager().await(staff, "gui.input-prompt-warn", (s, input) ->
                        plugin.getWarnManager().warn(s, targetUuid, targetName, input));
            }

            // ── Freeze ────────────────────────────────────────────────────────
            case 19 -> {
                // Freezing needs the live Player object, so an offline target is reported as not
                // found.
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // Toggles on the stored freeze state rather than the label drawn earlier, so even
                // a stale menu flips the right way.
                if (plugin.getFreezeManager().isFrozen(targetUuid))
                    plugin.getFreezeManager().unfreeze(target, staff);
                else
                    plugin.getFreezeManager().freeze(target, staff);
                // The redraw runs as a scheduler task and refills the open inventory, so the
                // Freeze/Unfreeze label and the header status update without reopening the menu.
                plugin.getServer().getScheduler().runTask(plugin, () -> populate(staff));
            }

            case 20 -> {
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // Teleports the staff member first, then closes the menu.
                staff.teleport(target.getLocation());
                plugin.getMessageUtil().send(staff, "player-action.teleported-to", Map.of("player", targetName));
                staff.closeInventory();
            }

            case 21 -> {
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // Moves the target to the staff member; the menu stays open for further actions.
                target.teleport(staff.getLocation());
                plugin.getMessageUtil().send(staff, "player-action.teleported-here", Map.of("player", targetName));
            }

            case 22 -> {
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // The attribute lookup can return null; health is then left unchanged while hunger
                // is still restored.
                AttributeInstance maxHp = target.getAttribute(Attribute.MAX_HEALTH);
                if (maxHp != null) target.setHealth(maxHp.getValue());
                // 20 is a full hunger bar, and saturation is set to the same value.
                target.setFoodLevel(20);
                target.setSaturation(20f);
                plugin.getMessageUtil().send(staff, "player-action.healed", Map.of("player", targetName));
            }

            case 23 -> {
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // Flips the allow-flight flag; when enabling, the player is also put into flight
                // straight away.
                boolean nowFlying = !target.getAllowFlight();
                target.setAllowFlight(nowFlying);
                if (nowFlying) target.setFlying(true);
                plugin.getMessageUtil().send(staff,
                        nowFlying ? "player-action.fly-enabled" : "player-action.fly-disabled",
                        Map.of("player", targetName));
                // The redraw updates the Fly ON/OFF label.
                plugin.getServer().getScheduler().runTask(plugin, () -> populate(staff));
            }

            case 24 -> {
                if (target == null) {
                    plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                    return;
                }
                // The online check runs before the permission check, so an offline target is
                // reported as not found even to staff without the permission.
                if (!staff.hasPermission("authorityadmin.inventory")) {
                    plugin.getMessageUtil().send(staff, "no-permission");
                    return;
                }
                plugin.getGuiManager().open(staff, new PlayerInventoryGui(plugin, targetUuid, targetName));
            }

            // History opens for offline players too, with no target check.
            case 25 -> plugin.getGuiManager().open(staff, new PunishmentHistoryGui(plugin, targetUuid, targetName));

            // ── Ban templates (27–35) ─────────────────────────────────────────
            case 28 -> applyBanTemplate(staff, BAN_TEMPLATES.get(0));
            // These cases map slots 28–32 to template indices 0–4, matching the positions drawn in
            // populate.
            case 29 -> applyBanTemplate(staff, BAN_TEMPLATES.get(1));
            case 30 -> applyBanTemplate(staff, BAN_TEMPLATES.get(2));
            case 31 -> applyBanTemplate(staff, BAN_TEMPLATES.get(3));
            case 32 -> applyBanTemplate(staff, BAN_TEMPLATES.get(4));

            // ── Mute/Kick templates (37–44) ───────────────────────────────────
            case 37 -> applyMuteKickTemplate(staff, target, MUTE_KICK_TEMPLATES.get(0));
            // These cases map slots 37–41 to indices 0–4. The target looked up at click time is
            // passed along and may be null.
            case 38 -> applyMuteKickTemplate(staff, target, MUTE_KICK_TEMPLATES.get(1));
            case 39 -> applyMuteKickTemplate(staff, target, MUTE_KICK_TEMPLATES.get(2));
            case 40 -> applyMuteKickTemplate(staff, target, MUTE_KICK_TEMPLATES.get(3));
            case 41 -> applyMuteKickTemplate(staff, target, MUTE_KICK_TEMPLATES.get(4));

            // ── Navigation ────────────────────────────────────────────────────
            case 45 -> plugin.getGuiManager().open(staff, new PlayerListGui(plugin));
            // Opens the full management panel for the same target.
            case 49 -> plugin.getGuiManager().open(staff, new PlayerActionGui(plugin, targetUuid, targetName));
            case 53 -> staff.closeInventory();
        }
    }

    // ── Template application ──────────────────────────────────────────────────

    private void applyBanTemplate(Player staff, Template tmpl) {
        // The template duration picks the permission: -1 needs authorityadmin.ban, any other value
        // authorityadmin.tempban.
        if (!staff.hasPermission(tmpl.duration() == -1 ? "authorityadmin.ban" : "authorityadmin.tempban")) {
            plugin.getMessageUtil().send(staff, "no-permission");
            return;
        }
        // No chat prompt is involved, so the menu stays open until the ban manager reports
        // success.
        if (tmpl.duration() == -1) {
            plugin.getBanManager().ban(staff, targetUuid, targetName, tmpl.reason()).thenAccept(ok -> {
                if (ok) {
                    plugin.getMessageUtil().send(staff, "ban.success", Map.of("player", targetName));
                    // Closing is handed to runTask so it executes on the main thread; on failure
                    // the menu stays open.
                    plugin.getServer().getScheduler().runTask(plugin, staff::closeInventory);
                } else {
                    plugin.getMessageUtil().send(staff, "ban.already-banned", Map.of("player", targetName));
                }
            });
        } else {
            // Example: the Griefing template passes its parsed 7d value straight to tempBan, and
            // on success the message shows formatDuration of that same value.
            plugin.getBanManager().tempBan(staff, targetUuid, targetName, tmpl.duration(), tmpl.reason())
                    .thenAccept(ok -> {
                        if (ok) {
                            plugin.getMessageUtil().send(staff, "tempban.success",
                                    Map.of("player", targetName, "duration", TimeUtil.formatDuration(tmpl.duration())));
                            plugin.getServer().getScheduler().runTask(plugin, staff::closeInventory);
                        } else {
                            plugin.getMessageUtil().send(staff, "ban.already-banned", Map.of("player", targetName));
                        }
                    });
        }
    }

    /**
     * target is the player looked up at click time and can be null.
     */
    private void applyMuteKickTemplate(Player staff, Player target, Template tmpl) {
        // Kicks act immediately on the live player; every other type is treated as a mute.
        if (tmpl.type().equals("KICK")) {
            if (!staff.hasPermission("authorityadmin.kick")) {
                plugin.getMessageUtil().send(staff, "no-permission");
                return;
            }
            if (target == null) {
                plugin.getMessageUtil().send(staff, "player-not-found", Map.of("player", targetName));
                return;
            }
            // Called directly rather than through runTask, since this path runs inside the click
            // handler.
            target.kick(plugin.getMessageUtil().parse(
                    plugin.getMessageUtil().getRaw("kick.kick-message", target),
                    Map.of("reason", tmpl.reason(), "staff", staff.getName())));
            plugin.getMessageUtil().send(staff, "kick.success", Map.of("player", targetName));
            if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true))
                plugin.getMessageUtil().broadcast("kick.broadcast",
                        Map.of("player", targetName, "staff", staff.getName(), "reason", tmpl.reason()));
            // Closing comes last, after the messages, on the same thread.
            staff.closeInventory();
        } else {
            // The permission follows the duration as it does for bans, but the call below is
            // tempMute in both cases, using the template's duration.
            String perm = tmpl.duration() == -1 ? "authorityadmin.mute" : "authorityadmin.tempmute";
            if (!staff.hasPermission(perm)) {
                plugin.getMessageUtil().send(staff, "no-permission");
                return;
            }
            plugin.getMuteManager().tempMute(staff, targetUuid, targetName, tmpl.duration(), tmpl.reason())
                    .thenAccept(ok -> {
                        if (ok) {
                            plugin.getMessageUtil().send(staff, "tempmute.success",
                                    Map.of("player", targetName, "duration", TimeUtil.formatDuration(tmpl.duration())));
                            // On success the close is scheduled; on failure the menu stays open
                            // and already-muted is shown.
                            plugin.getServer().getScheduler().runTask(plugin, staff::closeInventory);
                        } else {
                            plugin.getMessageUtil().send(staff, "mute.already-muted", Map.of("player", targetName));
                        }
                    });
        }
    }
}
