package dev.draberia.authorityadmin.manager;

import dev.draberia.authorityadmin.AuthorityAdmin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Holds the Vault economy, if any. Looked up once at construction: onEnable creates this after
 * every soft dependency has enabled, so an economy plugin has registered its provider by then.
 */
public class EconomyManager {

    private final AuthorityAdmin plugin;
    /** Null when Vault is missing or no economy plugin registered a provider. */
    private Economy economy;

    public EconomyManager(AuthorityAdmin plugin) {
        this.plugin = plugin;
        setup();
    }

    private void setup() {
        // Vault is only a soft dependency; without it the Economy class is not even loaded.
        if (!plugin.getServer().getPluginManager().isPluginEnabled("Vault")) return;
        RegisteredServiceProvider<Economy> rsp =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
