// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): only what this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration kept as YAML (SnakeYAML). Map keys are read as text, so {@code 3:} is key "3". */
public class YamlConfiguration extends FileConfiguration {

    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        dumperOptions.setAllowUnicode(true);
        // SnakeYAML's default alias and size limits apply here; Bukkit raises both to
        // Integer.MAX_VALUE.
        LoaderOptions loaderOptions = new LoaderOptions();
        this.yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions),
                dumperOptions, loaderOptions);
    }

    /** Empty text for an empty configuration. */
    @Override
    public String saveToString() {
        Map<String, Object> values = toPlainMap(this);
        return values.isEmpty() ? "" : yaml.dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            // Comments in the text are dropped; Bukkit keeps at least the header comment.
            loaded = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.", e);
        }
        for (String key : getKeys(false)) set(key, null);
        if (loaded == null) return;
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            set(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Reads a file; a missing file gives an empty configuration, and a file that cannot be read is
     * logged and gives an empty one too.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // no file yet: stays empty
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    /** Reads the reader's YAML; text that cannot be read is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    /** The section's values as nested plain maps, for SnakeYAML to write. */
    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof ConfigurationSection sub ? toPlainMap(sub) : value);
        }
        return out;
    }
}
