// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions): only what this project calls.
package org.bukkit.configuration;

/** Options of a configuration. */
public class ConfigurationOptions {

    private boolean copyDefaults;

    /** Whether the defaults count as set values (they are then listed and saved too). */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
