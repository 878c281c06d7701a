/*
 * Turns punishment and report activity into Discord webhook embeds. reload reads the config and
 * turns the integration off when no URL is set; the constructor calls it once. log and logReport
 * each check the enabled flag and a per-event config switch, build field rows of name, value and
 * an inline flag, and send them through DiscordWebhook with the action's label and colour.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.util.DiscordWebhook;

import java.util.ArrayList;
import java.util.List;

public class DiscordManager {

    /**
     * label becomes the embed title and color the embed colour as a 0xRRGGBB integer.
     */
    public enum Action {
        BAN    ("⛔ Player Banned",        0xE74C3C),
        TEMPBAN("⏱ Player Temp-Banned",    0xE67E22),
        UNBAN  ("✅ Player Unbanned",       0x2ECC71),
        KICK   ("👢 Player Kicked",         0xF39C12),
        IPBAN  ("🚫 Player IP-Banned",      0xC0392B),
        MUTE   ("🔇 Player Muted",          0x3498DB),
        TEMPMUTE("⏱ Player Temp-Muted",    0x2980B9),
        UNMUTE ("🔊 Player Unmuted",        0x1ABC9C),
        WARN   ("⚠ Player Warned",         0xF1C40F),
        REPORT ("📋 New Player Report",     0x9B59B6),
        MINING_ALERT("⛏ Possible X-Ray Detected", 0x8E44AD);

        final String label;
        final int color;
        Action(String label, int color) { this.label = label; this.color = color; }
    }

    private final AuthorityAdmin plugin;
    private DiscordWebhook webhook;
    private boolean enabled;

    public DiscordManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.enabled = plugin.getConfig().getBoolean("discord.enabled", false);
        String url = plugin.getConfig().getString("discord.webhook-url", "");
        // Enabled with a blank or missing URL forces the flag off with a warning, so no webhook is
        // built and the log methods return early.
        if (enabled && (url == null || url.isBlank())) {
            plugin.getLogger().warning("[Discord] Webhook enabled but no URL configured!");
            enabled = false;
        }
        // When disabled, any webhook from an earlier reload is kept but never used, because the
        // log methods check enabled first.
        if (enabled) {
            webhook = new DiscordWebhook(url, plugin.getLogger());
            plugin.getLogger().info("[Discord] Webhook integration enabled.");
        }
    }

    public boolean isEnabled() { return enabled; }

    public void log(Action action, String player, String staff, String reason, String extra) {
        if (!enabled) return;
        // The switch key is the lower-cased action name, e.g. TEMPMUTE checks
        // "discord.events.tempmute"; a missing key counts as enabled.
        if (!plugin.getConfig().getBoolean("discord.events." + action.name().toLowerCase(), true)) return;

        List<String[]> fields = new ArrayList<>();
        // The third element is the inline flag as a string, "true" or "false".
        fields.add(new String[]{"Player", player, "true"});
        fields.add(new String[]{"Staff",  staff,  "true"});
        // A Duration field is added only for a non-blank extra; unban passes null, so its embed
        // has no Duration.
        if (extra != null && !extra.isBlank()) fields.add(new String[]{"Duration", extra, "true"});
        fields.add(new String[]{"Reason", reason, "false"});

        String footer = "Authority Admin • " + plugin.getServer().getName();
        webhook.sendEmbed(action.label, action.color, fields, footer);
    }

    public void logReport(String reporter, String reported, String reason) {
        if (!enabled) return;
        // Uses the same "report" switch that log would derive from Action.REPORT.
        if (!plugin.getConfig().getBoolean("discord.events.report", true)) return;
        List<String[]> fields = new ArrayList<>();
        fields.add(new String[]{"Reporter", reporter, "true"});
        fields.add(new String[]{"Reported", reported, "true"});
        fields.add(new String[]{"Reason",   reason,   "false"});
        String footer = "Authority Admin • " + plugin.getServer().getName();
        webhook.sendEmbed(Action.REPORT.label, Action.REPORT.color, fields, footer);
    }
}
