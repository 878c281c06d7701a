// Stand-in for the Bukkit API (org.bukkit.Registry): only what this project calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** Look-up of keyed game objects by their key. */
public final class Registry<T extends Keyed> {

    public static final Registry<Sound> SOUNDS = new Registry<>(Sound.values());

    private final Map<NamespacedKey, T> byKey = new HashMap<>();

    @SafeVarargs
    private Registry(T... entries) {
        for (T entry : entries) byKey.put(entry.getKey(), entry);
    }

    /** @return the entry with this key, or null when there is none */
    public T get(NamespacedKey key) {
        return byKey.get(key);
    }
}
