// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): only what this project calls.
package org.bukkit.attribute;

/** One entity's value of an attribute; there are no modifiers here, so the value is the base value. */
public class AttributeInstance {

    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
