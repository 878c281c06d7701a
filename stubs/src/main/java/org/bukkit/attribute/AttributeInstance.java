// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): only what this project calls.
package org.bukkit.attribute;

/** One entity's value of an attribute; there are no modifiers here, so the value is the base value. */
public class AttributeInstance {

    private final double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
