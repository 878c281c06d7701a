package dev.draberia.authorityadmin.integration;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI placeholders {@code %authorityadmin_banned%}, {@code _muted}, {@code _frozen} and
 * {@code _vanished}, each "true" or "false" for the player the text is filled for.
 */
public class AuthorityAdminExpansion extends PlaceholderExpansion {

    private final AuthorityAdmin plugin;

    public AuthorityAdminExpansion(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "authorityadmin";
    }

    @Override
    public String getAuthor() {
        // Several authors become one comma-separated string; with no authors this is an empty
        // string.
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Kept across PlaceholderAPI reloads; the plugin registers it only once, on enable. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Every placeholder describes a player, so there is nothing to answer without one.
        if (player == null) return null;
        UUID uuid = player.getUniqueId();
        // The managers answer from their caches, so this is cheap enough for scoreboards.
        return switch (params) {
            case "banned"   -> String.valueOf(plugin.getBanManager().isBanned(uuid));
            case "muted"    -> String.valueOf(plugin.getMuteManager().isMuted(uuid));
            case "frozen"   -> String.valueOf(plugin.getFreezeManager().isFrozen(uuid));
            case "vanished" -> String.valueOf(plugin.getVanishManager().isVanished(uuid));
            // Unknown names get null, the same answer as a missing player.
            default -> null;
        };
    }
}
