// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataType): only what this project calls.
package org.bukkit.persistence;

/** How a value is kept in a {@link PersistentDataContainer}: primitive type P, as seen by plugins C. */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
