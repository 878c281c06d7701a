package dev.draberia.authorityadmin.util;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.io.File;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Sends the texts of messages.yml by key: the prefix plus the message, with {@code {name}}
 * placeholders replaced, parsed as MiniMessage.
 */
public class MessageUtil {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final AuthorityAdmin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public MessageUtil(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Loads messages.yml from the data folder, writing the bundled one first if it is missing. */
    public void loadMessages() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        // Keys added in a newer version reach users who already have an older messages.yml.
        ConfigUpdater.mergeDefaults(plugin, file, "messages.yml", Set.of());
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(format(key, placeholders));
    }

    /** Sends to every online player and the console. */
    public void broadcast(String key, Map<String, String> placeholders) {
        Component message = format(key, placeholders);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            player.sendMessage(message);
        }
        plugin.getServer().getConsoleSender().sendMessage(message);
    }

    /** Sends to online players holding {@code permission}, and to the console. */
    public void broadcastToPermission(String permission, String key, Map<String, String> placeholders) {
        Component message = format(key, placeholders);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.hasPermission(permission)) player.sendMessage(message);
        }
        plugin.getServer().getConsoleSender().sendMessage(message);
    }

    public Component parse(String text) {
        return MM.deserialize(text);
    }

    public Component parse(String text, Map<String, String> placeholders) {
        return MM.deserialize(replace(text, placeholders));
    }

    /**
     * The message text without prefix or parsing, for callers that fill their own placeholders
     * (kick screens). PlaceholderAPI placeholders are filled for {@code player} when it is there.
     */
    public String getRaw(String key, Player player) {
        String raw = text(key);
        if (player != null && plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            raw = PlaceholderAPI.setPlaceholders(player, raw);
        }
        return raw;
    }

    private Component format(String key, Map<String, String> placeholders) {
        return MM.deserialize(messages.getString("prefix", "") + replace(text(key), placeholders));
    }

    /** A missing key shows up in game, so a typo or an outdated file is noticed. */
    private String text(String key) {
        return messages.getString(key, "<red>Missing message: " + key);
    }

    /** Fills {@code {name}} placeholders; also used for menu names and lore. */
    public static String replace(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }
}
