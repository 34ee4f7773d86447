// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.attribute;

/** No modifiers here, so the value is the base value. */
public class AttributeInstance {

    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue;
    }

    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return baseValue; }
    public double getDefaultValue() { return attribute.defaultValue; }
}
