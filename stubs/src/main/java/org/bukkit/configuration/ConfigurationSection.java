// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): only what this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section of a configuration: values under keys, with nested sections reached by dotted paths
 * ({@code database.sqlite.file}). A value missing here is looked up in the root's defaults, as
 * Bukkit does; a default passed to a getter wins over the configured defaults.
 */
public class ConfigurationSection {

    private static final char SEPARATOR = '.';

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    /** The root section; only {@link Configuration} is a root. */
    protected ConfigurationSection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root section when not a Configuration");
        }
        this.root = (Configuration) this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String name) {
        this.root = parent.getRoot();
        this.path = parent.path.isEmpty() ? name : parent.path + SEPARATOR + name;
    }

    public Configuration getRoot() { return root; }

    // ----------------------------------------------------------------- keys

    /** The keys of this section; with {@code deep}, the full relative paths of every nested value too. */
    public Set<String> getKeys(boolean deep) {
        // Keys come from this section only; Bukkit also adds the defaults' keys when copyDefaults
        // is on.
        Set<String> result = new LinkedHashSet<>();
        collectKeys(result, this, deep);
        return result;
    }

    /** Like {@link #getKeys(boolean)}, with the values. */
    public Map<String, Object> getValues(boolean deep) {
        // Values come from this section only; Bukkit also adds the defaults' when copyDefaults is
        // on.
        Map<String, Object> result = new LinkedHashMap<>();
        collectValues(result, this, deep);
        return result;
    }

    private void collectKeys(Set<String> output, ConfigurationSection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.add(relativePath(section, entry.getKey()));
            if (deep && entry.getValue() instanceof ConfigurationSection sub) {
                collectKeys(output, sub, true);
            }
        }
    }

    private void collectValues(Map<String, Object> output, ConfigurationSection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.put(relativePath(section, entry.getKey()), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection sub) {
                collectValues(output, sub, true);
            }
        }
    }

    private String relativePath(ConfigurationSection section, String key) {
        if (section == this) return key;
        return section.path.substring(path.isEmpty() ? 0 : path.length() + 1) + SEPARATOR + key;
    }

    /** True when the path has a value here or in the defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    // ------------------------------------------------------------ get / set

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    /** @return the value at the path, or {@code def} when there is none (the defaults are not consulted) */
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        ConfigurationSection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            Object next = section.map.get(path.substring(start, dot));
            if (!(next instanceof ConfigurationSection sub)) return def;
            section = sub;
            start = dot + 1;
        }
        Object result = section.map.get(path.substring(start));
        return result == null ? def : result;
    }

    /**
     * Sets the value at the path, making the sections on the way; null removes it. A map or a
     * section is stored as a new section holding a copy of its values.
     */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            String part = path.substring(start, dot);
            Object next = section.map.get(part);
            if (next instanceof ConfigurationSection sub) {
                section = sub;
            } else {
                if (value == null) return;
                section = section.createSection(part);
            }
            start = dot + 1;
        }
        String key = path.substring(start);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection other) {
            section.createSection(key, other.getValues(false));
        } else if (value instanceof Map<?, ?> values) {
            section.createSection(key, values);
        } else {
            section.map.put(key, value);
        }
    }

    /** Makes an empty section at the path, replacing what was there. */
    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            String part = path.substring(start, dot);
            Object next = section.map.get(part);
            section = next instanceof ConfigurationSection sub ? sub : section.createSection(part);
            start = dot + 1;
        }
        String key = path.substring(start);
        ConfigurationSection created = new ConfigurationSection(section, key);
        section.map.put(key, created);
        return created;
    }

    /** Makes a section at the path holding the map's entries (nested maps become sections). */
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            section.set(String.valueOf(entry.getKey()), entry.getValue());
        }
        return section;
    }

    // ----------------------------------------------------------- typed getters

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    /** Any non-null value is returned as its text. */
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> l ? l : null);
    }

    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> l ? l : def;
    }

    /** The list's strings, numbers, booleans and characters as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (Object object : list) {
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    /**
     * The section at the path; when only the defaults have one, an empty section is made here
     * (its values then come from the defaults), as Bukkit does. Null when there is none.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection s ? s : null;
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    // ---------------------------------------------------------------- defaults

    private Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + SEPARATOR + path);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
