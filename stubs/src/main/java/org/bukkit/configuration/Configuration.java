// Stand-in for the Bukkit API (org.bukkit.configuration.Configuration): only what this project calls.
package org.bukkit.configuration;

/** The root section of a configuration, with optional defaults that fill in missing values. */
public class Configuration extends ConfigurationSection {

    private Configuration defaults;

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    public Configuration getDefaults() {
        return defaults;
    }
}
