// Stand-in for the Vault API (net.milkbowl.vault.economy.Economy): only what this project calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy offered by an economy plug-in through Vault. */
public interface Economy {

    boolean isEnabled();

    String getName();

    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
