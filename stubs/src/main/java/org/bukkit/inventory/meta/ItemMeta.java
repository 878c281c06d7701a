// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): only what this project calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/** Name, lore, glint and tagged data of an item. */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Boolean glintOverride;
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    /** Null removes the name. */
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** @return a copy of the lore lines, or null when there is none */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Null or an empty list removes the lore. */
    public void lore(List<? extends Component> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    public boolean hasLore() {
        return lore != null;
    }

    /** True forces the enchantment glint, false hides it, null removes the override. */
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    /** @throws IllegalStateException when no override is set; check {@link #hasEnchantmentGlintOverride()} first */
    public Boolean getEnchantmentGlintOverride() {
        if (glintOverride == null) throw new IllegalStateException("No enchantment glint override set");
        return glintOverride;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    /** True when nothing is set, so an item with this meta counts as having none. */
    public boolean isEmpty() {
        return displayName == null && lore == null && glintOverride == null && container.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        ItemMeta other = (ItemMeta) o;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(glintOverride, other.glintOverride) && container.equals(other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, glintOverride, container);
    }
}
