package dev.draberia.authorityadmin.gui;

import dev.draberia.authorityadmin.AuthorityAdmin;
import dev.draberia.authorityadmin.manager.StaffLogManager;
import dev.draberia.authorityadmin.util.ItemBuilder;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A player's Vault balance with give, take and set buttons. Amounts are typed into chat; the
 * balance is read through the offline handle, so the target need not be online.
 *
 * Layout (27 slots):
 *  Row 0:  border, [4] player head with balance
 *  Row 1:  [11] Give  [13] Set  [15] Take
 *  Row 2:  [18] Back  [22] Close
 */
public class EconomyGui extends Gui {

    private static final int SIZE = 27;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final UUID targetUuid;
    private final String targetName;

    public EconomyGui(AuthorityAdmin plugin, UUID targetUuid, String targetName) {
        super(plugin);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    public void open(Player player) {
        String rawTitle = plugin.getConfig().getString("gui.economy-title", "<dark_gray>Economy: <white>{player}");
        // {player} is replaced before parsing, so any tag-like text in the name is read as
        // MiniMessage markup.
        this.inventory = Bukkit.createInventory(null, SIZE, MM.deserialize(rawTitle.replace("{player}", targetName)));
        populate();
        player.openInventory(inventory);
    }

    private void populate() {
        inventory.clear();
        Economy economy = plugin.getEconomyManager().getEconomy();
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        // Read once here and shown both on the head and on the Set button.
        String balance = economy.format(economy.getBalance(target));

        ItemStack border = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<gray> ").build();
        // Every slot gets the border first; the buttons below then overwrite their own slots.
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, border);

        inventory.setItem(4, ItemBuilder.skull(target)
                .name("<white><bold>" + targetName)
                .lore("<gray>Balance: <gold>" + balance).build());

        inventory.setItem(11, ItemBuilder.of(Material.EMERALD)
                .name("<green><bold>Give Money")
                .lore("<gray>Add to this player's balance.", "<dark_gray>Click and type the amount.").build());
        inventory.setItem(13, ItemBuilder.of(Material.GOLD_INGOT)
                .name("<yellow><bold>Set Balance")
                .lore("<gray>Current: <gold>" + balance, "<dark_gray>Click and type the new balance.").build());
        inventory.setItem(15, ItemBuilder.of(Material.REDSTONE)
                .name("<red><bold>Take Money")
                .lore("<gray>Remove from this player's balance.", "<dark_gray>Click and type the amount.").build());

        inventory.setItem(18, ItemBuilder.of(Material.ARROW)
                .name("<yellow>← Back")
                .lore("<gray>Return to player actions.").build());
        inventory.setItem(22, ItemBuilder.of(Material.BARRIER)
                .name("<red>Close").build());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Cancelled before anything else, so no item can be taken out, even from slots with no
        // button or by a clicker that is not a player.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        plugin.getGuiManager().playClickSound(staff);

        switch (event.getSlot()) {
            case 11 -> prompt(staff, "gui.input-prompt-economy-give", Action.GIVE);
            case 13 -> prompt(staff, "gui.input-prompt-economy-set", Action.SET);
            case 15 -> prompt(staff, "gui.input-prompt-economy-take", Action.TAKE);
            case 18 -> plugin.getGuiManager().open(staff, new PlayerActionGui(plugin, targetUuid, targetName));
            case 22 -> staff.closeInventory();
        }
    }

    private enum Action { GIVE, TAKE, SET }

    private void prompt(Player staff, String promptKey, Action action) {
        // This screen can also be reached from the economy player list, which does not check the
        // node, so it is checked where money actually changes.
        if (!staff.hasPermission("authorityadmin.economy")) {
            plugin.getMessageUtil().send(staff, "no-permission"); return;
        }
        // Closed so the prompt is visible in chat; the screen comes back, with the balance as it
        // now is, once the typed amount has been handled.
        staff.closeInventory();
        plugin.getInputManager().await(staff, promptKey, (s, input) -> {
            apply(s, action, input);
            // A new screen is built rather than this one reused, so the balance is read again; it
            // also reopens after a rejected amount or a failed transaction, because apply just
            // returns.
            plugin.getGuiManager().open(s, new EconomyGui(plugin, targetUuid, targetName));
        });
    }

    /** Runs on the main thread (InputManager hands the reply over to it). */
    private void apply(Player staff, Action action, String input) {
        double amount;
        try {
            amount = Double.parseDouble(input.trim());
        } catch (NumberFormatException e) {
            // Unreadable text becomes NaN, so the single finite check below rejects it together
            // with "Infinity" and "NaN", which parseDouble accepts.
            amount = Double.NaN;
        }
        // Give and take need a positive amount; a balance may be set to zero.
        if (!Double.isFinite(amount) || amount < 0 || (amount == 0 && action != Action.SET)) {
            plugin.getMessageUtil().send(staff, "economy.invalid-amount", Map.of("input", input));
            return;
        }

        Economy economy = plugin.getEconomyManager().getEconomy();
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        // Vault has no "set": the difference to the current balance is deposited or withdrawn.
        double change = switch (action) {
            case GIVE -> amount;
            case TAKE -> -amount;
            // For example, a balance of 150 set to 100 gives -50, a withdrawal of 50; set to 200
            // it gives +50, a deposit.
            case SET -> amount - economy.getBalance(target);
        };
        // A zero change, when the balance already equals the new value, goes through as a deposit
        // of 0.
        EconomyResponse response = change >= 0
                ? economy.depositPlayer(target, change)
                : economy.withdrawPlayer(target, -change);
        if (!response.transactionSuccess()) {
            plugin.getMessageUtil().send(staff, "economy.failed",
                    Map.of("player", targetName, "error", String.valueOf(response.errorMessage)));
            return;
        }

        // For SET this is the balance that was asked for, not the difference moved.
        String formatted = economy.format(amount);
        // Read again after the transaction, so the message and the log show the result.
        String balance = economy.format(economy.getBalance(target));
        String key = switch (action) {
            case GIVE -> "economy.given";
            case TAKE -> "economy.taken";
            case SET -> "economy.set";
        };
        plugin.getMessageUtil().send(staff, key,
                Map.of("player", targetName, "amount", formatted, "balance", balance));
        // Only changes that went through reach the staff log; rejected and failed ones return
        // above.
        plugin.getStaffLogManager().log(staff, StaffLogManager.ECONOMY, targetName,
                action.name() + " " + formatted + " (balance " + balance + ")");
    }
}
