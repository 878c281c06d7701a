/*
 * Tracks frozen players as a concurrent set of UUIDs that other code reads through isFrozen.
 * freeze and unfreeze reject changes that would not alter the state, fire a PlayerFreezeEvent
 * carrying the new state so listeners can cancel, then update the set, message target and staff,
 * and write the staff log.
 */
package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.api.event.PlayerFreezeEvent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FreezeManager {

    private final AuthorityAdmin plugin;
    private final Set<UUID> frozen = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public FreezeManager(AuthorityAdmin plugin) { this.plugin = plugin; }

    public boolean freeze(Player target, CommandSender staff) {
        // A player who is already frozen returns false before any event fires, so listeners never
        // see redundant freezes.
        if (frozen.contains(target.getUniqueId())) return false;
        PlayerFreezeEvent event = new PlayerFreezeEvent(target, staff, true);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event leaves the set unchanged and sends no messages.
        if (event.isCancelled()) return false;
        frozen.add(target.getUniqueId());
        plugin.getMessageUtil().send(target, "freeze.notify-frozen");
        plugin.getMessageUtil().send(staff, "freeze.frozen", Map.of("player", target.getName()));
        plugin.getStaffLogManager().log(staff, StaffLogManager.FREEZE, target.getName(), "Frozen");
        return true;
    }

    public boolean unfreeze(Player target, CommandSender staff) {
        if (!frozen.contains(target.getUniqueId())) return false;
        PlayerFreezeEvent event = new PlayerFreezeEvent(target, staff, false);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        frozen.remove(target.getUniqueId());
        plugin.getMessageUtil().send(target, "freeze.notify-unfrozen");
        plugin.getMessageUtil().send(staff, "freeze.unfrozen", Map.of("player", target.getName()));
        plugin.getStaffLogManager().log(staff, StaffLogManager.FREEZE, target.getName(), "Unfrozen");
        return true;
    }

    public boolean isFrozen(UUID uuid) { return frozen.contains(uuid); }

    /**
     * Clears every entry without firing events or sending messages.
     */
    public void unfreezeAll() { frozen.clear(); }

    /**
     * Dropping the entry on quit means a frozen player is no longer in the set after logging out.
     */
    public void onPlayerQuit(UUID uuid) { frozen.remove(uuid); }
}
