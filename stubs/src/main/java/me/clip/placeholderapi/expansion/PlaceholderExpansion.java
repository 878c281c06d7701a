// Stand-in for the PlaceholderAPI API (me.clip.placeholderapi.expansion.PlaceholderExpansion): only what this project calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

/** Answers the placeholders {@code %identifier_...%}. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** Answers for an offline or online player; null leaves the placeholder as written. */
    public abstract String onRequest(OfflinePlayer player, String params);

    /**
     * Unlike PlaceholderAPI, no canRegister check is made here.
     */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
