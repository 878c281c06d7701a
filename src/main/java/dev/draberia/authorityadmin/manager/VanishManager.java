package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Built-in vanish: a vanished player is hidden from every online player who lacks
 * {@code authorityadmin.vanish.see}. Players joining later are hidden from on join by the
 * player listener, which reads {@link #isVanished}.
 */
public class VanishManager {

    private static final String SEE_PERMISSION = "authorityadmin.vanish.see";

    private final AuthorityAdmin plugin;
    /** Kept in memory only, so a restart makes everyone visible again. */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
    }

    public boolean isVanished(UUID uuid) {
        return vanished.contains(uuid);
    }

    public void vanish(Player player) {
        vanished.add(player.getUniqueId());
        for (Player other : plugin.getServer().getOnlinePlayers()) {
            if (!other.equals(player) && !other.hasPermission(SEE_PERMISSION)) {
                other.hidePlayer(plugin, player);
            }
        }
        plugin.getMessageUtil().send(player, "vanish.enabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.VANISH, null, "Vanished");
        plugin.getAdminModeManager().refreshVanishTool(player);
    }

    public void unvanish(Player player) {
        vanished.remove(player.getUniqueId());
        // Shown to everyone, including players who gained the see permission meanwhile.
        for (Player other : plugin.getServer().getOnlinePlayers()) {
            if (!other.equals(player)) other.showPlayer(plugin, player);
        }
        plugin.getMessageUtil().send(player, "vanish.disabled");
        plugin.getStaffLogManager().log(player, StaffLogManager.VANISH, null, "Unvanished");
        plugin.getAdminModeManager().refreshVanishTool(player);
    }

    /** Printed in the start-up banner. */
    public String getVanishSourceName() {
        return "Built-in";
    }
}
