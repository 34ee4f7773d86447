/*
 * Snapshots four combat attributes of each creature as it spawns into the entity's persistent data
 * container, under plugin-scoped keys. Other code reads them back through the static getter with a
 * fallback. Both sides must use the same key names.
 */
package com.norretra.classes;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class MobSpawnListener implements Listener {

    /**
     * LOWEST priority runs this handler before handlers at higher priorities for the same spawn
     * event, so the snapshot is taken before their changes.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity mob = event.getEntity();
        PersistentDataContainer pdc = mob.getPersistentDataContainer();

        // Guardar atributos base al aparecer
        storeBaseline(mob, pdc, Attribute.GENERIC_MAX_HEALTH, "threat_base_health");
        storeBaseline(mob, pdc, Attribute.GENERIC_ATTACK_DAMAGE, "threat_base_attack");
        storeBaseline(mob, pdc, Attribute.GENERIC_ARMOR, "threat_base_armor");
        storeBaseline(mob, pdc, Attribute.GENERIC_KNOCKBACK_RESISTANCE, "threat_base_knockback");
    }

    private void storeBaseline(LivingEntity mob, PersistentDataContainer pdc, Attribute attr, String keyName) {
        AttributeInstance instance = mob.getAttribute(attr);
        // An entity type without this attribute gets no key, and getBaseline then returns its
        // fallback.
        if (instance == null) return;
        
        NamespacedKey key = new NamespacedKey(WarriorClasses.getInstance(), keyName);
        // getValue is the current value after modifiers, not the attribute's base value.
        pdc.set(key, PersistentDataType.DOUBLE, instance.getValue());
    }

    /**
     * keyName must match one written at spawn; a missing key returns the fallback.
     */
    public static double getBaseline(LivingEntity mob, String keyName, double fallback) {
        NamespacedKey key = new NamespacedKey(WarriorClasses.getInstance(), keyName);
        Double val = mob.getPersistentDataContainer().get(key, PersistentDataType.DOUBLE);
        return val != null ? val : fallback;
    }
}
