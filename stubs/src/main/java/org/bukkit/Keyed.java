// Stand-in for the Bukkit API (org.bukkit.Keyed): only what this project calls.
package org.bukkit;

/** Something identified by a namespaced key, such as a sound. */
public interface Keyed {

    NamespacedKey getKey();
}
