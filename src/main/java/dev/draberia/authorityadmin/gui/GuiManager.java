package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Tracks which player currently has which {@link Gui} open and centralises GUI
 * sounds so every menu feels the same.
 */
public class GuiManager {

    private final AuthorityAdmin plugin;
    private final Map<UUID, Gui> openGuis = new ConcurrentHashMap<>();
    /**
     * Players currently transitioning between GUIs. While a player is in this
     * set, {@link #closeGui} keeps their map entry, so opening a new GUI over
     * an old one does not briefly wipe the registration.
     */
    private final Set<UUID> switching = new HashSet<>();

    public GuiManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    /** Open a GUI for a player and register it. */
    public void open(Player player, Gui gui) {
        // Marking the player as switching first means a close event fired while the new inventory
        // replaces the old one leaves the freshly put entry in place.
        switching.add(player.getUniqueId());
        // The entry is put before gui.open so the new inventory is already registered when its
        // first events arrive.
        openGuis.put(player.getUniqueId(), gui);
        gui.open(player);
        switching.remove(player.getUniqueId());
        playSound(player, "gui.sounds.open", Sound.BLOCK_CHEST_OPEN);
    }

    public Gui getGui(UUID uuid) {
        return openGuis.get(uuid);
    }

    public boolean hasGui(UUID uuid) {
        return openGuis.containsKey(uuid);
    }

    /**
     * Ignored while the player is switching, so only a real close drops the entry.
     */
    public void closeGui(UUID uuid) {
        if (!switching.contains(uuid)) {
            openGuis.remove(uuid);
        }
    }

    /** Play the click sound used for all clickable GUI elements. */
    public void playClickSound(Player player) {
        playSound(player, "gui.sounds.click", Sound.UI_BUTTON_CLICK);
    }

    private void playSound(Player player, String configKey, Sound fallback) {
        String soundName = plugin.getConfig().getString(configKey, "");
        // An empty or absent config value turns the sound off entirely; the fallback is used only
        // when a name is set but cannot be resolved.
        if (soundName.isEmpty()) return;
        Sound sound = resolveSound(soundName);
        player.playSound(player.getLocation(), sound != null ? sound : fallback, 0.8f, 1.0f);
    }

    /**
     * Resolve a sound from config. Accepts the registry key form
     * ({@code entity.experience_orb.pickup}) and also the
     * {@code ENUM_STYLE_NAME} form.
     */
    private Sound resolveSound(String name) {
        // Registry keys are lowercase; use the root locale so the result does
        // not depend on the host's default locale.
        NamespacedKey key = NamespacedKey.fromString(name.trim().toLowerCase(Locale.ROOT));
        if (key != null) {
            Sound sound = Registry.SOUNDS.get(key);
            if (sound != null) return sound;
        }
        // Second attempt: enum constant style, e.g. "ENTITY_EXPERIENCE_ORB_PICKUP"; an unknown
        // name yields null and the caller plays the fallback.
        try {
            return Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** @return true if this inventory belongs to one of our GUIs. */
    public boolean isGuiInventory(Inventory inventory) {
        // Linear scan over every open GUI, so the cost grows with the number of players viewing
        // menus.
        for (Gui gui : openGuis.values()) {
            if (gui.getInventory() != null && gui.getInventory().equals(inventory)) return true;
        }
        return false;
    }
}
