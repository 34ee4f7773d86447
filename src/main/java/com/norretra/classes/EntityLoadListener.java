package com.norretra.classes;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class EntityLoadListener implements Listener {

    /**
     * Al cargar una entidad, leemos su vida/daño/armadura/resistencia al empuje BASE
     * desde sus atributos y la guardamos en su PersistentDataContainer. Si algún plugin
     * reescala los stats DESPUÉS, se puede comparar lo escalado contra esta base.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Health alone marks that a baseline exists; the other three keys are written together
        // with it.
        NamespacedKey checkKey = new NamespacedKey(WarriorClasses.getInstance(), "threat_base_health");

        for (Entity entity : event.getEntities()) {
            // Runs at LOWEST so the baseline is taken before higher-priority listeners on this
            // event change attributes.
            if (!(entity instanceof LivingEntity mob)) continue;

            PersistentDataContainer pdc = mob.getPersistentDataContainer();

            // Si ya tiene la base guardada (de una carga anterior), no la sobrescribimos
            if (pdc.has(checkKey, PersistentDataType.DOUBLE)) continue;

            storeBaseline(mob, pdc, Attribute.GENERIC_MAX_HEALTH, "threat_base_health");
            storeBaseline(mob, pdc, Attribute.GENERIC_ATTACK_DAMAGE, "threat_base_attack");
            storeBaseline(mob, pdc, Attribute.GENERIC_ARMOR, "threat_base_armor");
            storeBaseline(mob, pdc, Attribute.GENERIC_KNOCKBACK_RESISTANCE, "threat_base_knockback");
        }
    }

    /**
     * Attributes the mob lacks, such as attack damage on passive mobs, are skipped and leave no
     * key.
     */
    private void storeBaseline(LivingEntity mob, PersistentDataContainer pdc, Attribute attribute, String keyName) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return;

        NamespacedKey key = new NamespacedKey(WarriorClasses.getInstance(), keyName);
        // Stores the current value including modifiers, not the attribute base value.
        pdc.set(key, PersistentDataType.DOUBLE, instance.getValue());
    }
}
