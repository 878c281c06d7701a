// Stand-in for the Bukkit API (org.bukkit.Sound): only what this project calls.
package org.bukkit;

/** A game sound; each one has its registry key, e.g. {@code minecraft:ui.button.click}. */
public enum Sound implements Keyed {
    BLOCK_CHEST_OPEN("block.chest.open"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    UI_BUTTON_CLICK("ui.button.click");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
