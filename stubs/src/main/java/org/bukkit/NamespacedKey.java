// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): only what this project calls.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/** A {@code namespace:key} pair; keys made by a plugin use the plugin's lower-case name as namespace. */
public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        }
        if (key == null || !VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key: " + key);
        }
        // Unlike Bukkit, no limit on the full key's length is enforced.
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * Parses {@code namespace:key} or a bare {@code key} (namespace minecraft); null when the text
     * is not a valid key.
     */
    public static NamespacedKey fromString(String string) {
        // Bukkit throws for null or empty text; this stub returns null.
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String namespace = colon < 0 ? MINECRAFT : string.substring(0, colon);
        String key = colon < 0 ? string : string.substring(colon + 1);
        if (namespace.isEmpty()) namespace = MINECRAFT;
        if (!VALID_NAMESPACE.matcher(namespace).matches() || !VALID_KEY.matcher(key).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
