// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.attribute;

/** The same defaults for every entity type. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_ATTACK_DAMAGE(2), GENERIC_ARMOR(0), GENERIC_KNOCKBACK_RESISTANCE(0);

    final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }
}
