/*
 * Keeps two custom status effects, bleeding and deep wound, in concurrent maps keyed by entity
 * UUID. One repeating scheduler task, started by the constructor, drives both effects every 20
 * ticks. Bleeding takes stack-scaled damage straight off health on each pass, while deep wound
 * only shows smoke; its effect is something other code reads through hasDeepWound. Entries are
 * dropped lazily, when they expire or when their entity is gone or dead. shutdown cancels the task
 * and clears both maps, and only the constructor starts a task, so a shut-down manager stays
 * inert.
 */
package com.norretra.classes;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gestiona los efectos de estado custom (Sangrado, Herida Profunda).
 */
public class StatusEffectManager {

    /**
     * Holds a stack count between 1 and 10, an absolute expiry in wall-clock milliseconds, and the
     * UUID of the entity that first applied the bleed.
     */
    public static class BleedData {
        private int stacks;
        private long expiryTime;
        private UUID sourceId;

        public BleedData(int stacks, long durationMillis, UUID sourceId) {
            // Initial stacks are clamped: 0 becomes 1, and 15 becomes 10.
            this.stacks = Math.min(10, Math.max(1, stacks));
            this.expiryTime = System.currentTimeMillis() + durationMillis;
            this.sourceId = sourceId;
        }

        public void addStacks(int add, long durationMillis) {
            // Adding stacks caps at 10, for example 5 + 7 gives 10. The expiry is reset to now
            // plus the new duration, not extended from the old one.
            this.stacks = Math.min(10, this.stacks + add);
            this.expiryTime = System.currentTimeMillis() + durationMillis;
        }

        public int getStacks() { return stacks; }
        /**
         * Uses >=, so an entry counts as expired at its expiry millisecond.
         */
        public boolean isExpired() { return System.currentTimeMillis() >= expiryTime; }
        public UUID getSourceId() { return sourceId; }
    }

    public static class DeepWoundData {
        private long expiryTime;

        public DeepWoundData(long durationMillis) {
            this.expiryTime = System.currentTimeMillis() + durationMillis;
        }

        public void refresh(long durationMillis) {
            // Replaces the expiry with now plus the new duration, which can shorten it if the new
            // duration is smaller.
            this.expiryTime = System.currentTimeMillis() + durationMillis;
        }

        public boolean isExpired() { return System.currentTimeMillis() >= expiryTime; }
    }

    private final Map<UUID, BleedData> activeBleeds = new ConcurrentHashMap<>();
    private final Map<UUID, DeepWoundData> activeDeepWounds = new ConcurrentHashMap<>();
    private BukkitTask tickTask;

    public StatusEffectManager() {
        startTickTask();
    }

    private void startTickTask() {
        // The 20-tick delay and period mean the first pass runs about one second after
        // construction, then once per second.
        this.tickTask = Bukkit.getScheduler().runTaskTimer(WarriorClasses.getInstance(), () -> {
            long now = System.currentTimeMillis();
            
            // 1. Procesar Sangrados Activos
            Iterator<Map.Entry<UUID, BleedData>> bleedIt = activeBleeds.entrySet().iterator();
            while (bleedIt.hasNext()) {
                Map.Entry<UUID, BleedData> entry = bleedIt.next();
                UUID entityId = entry.getKey();
                BleedData bleed = entry.getValue();

                if (bleed.isExpired()) {
                    // Expired entries are removed here so the maps do not keep growing.
                    bleedIt.remove();
                    continue;
                }

                // Bukkit.getEntity finds only loaded entities, so bleeds on unloaded entities are
                // discarded.
                Entity entity = Bukkit.getEntity(entityId);
                if (entity == null || !entity.isValid() || !(entity instanceof LivingEntity)) {
                    bleedIt.remove();
                    continue;
                }

                LivingEntity living = (LivingEntity) entity;
                if (living.isDead()) {
                    bleedIt.remove();
                    continue;
                }

                // Leer el daño por stack del config
                double damagePerStack = WarriorClasses.getInstance().getConfig().getDouble("status-effects.bleeding.damage-per-stack", 0.8);
                // For example, 3 stacks × 0.8 default = 2.4 health lost per second.
                double totalDamage = bleed.getStacks() * damagePerStack;

                // Partículas "Blood Splash"
                Location loc = living.getLocation().add(0, 1.0, 0);
                // The particle count grows with stacks: 6 + 2×stacks, so 26 particles at 10
                // stacks.
                living.getWorld().spawnParticle(Particle.DUST, loc, 6 + (bleed.getStacks() * 2), 0.3, 0.4, 0.3, 0.05, new Particle.DustOptions(Color.RED, 1.2f));

                // Aplicar daño real que ignore defensa estándar (inflige directo a la salud)
                double newHealth = Math.max(0, living.getHealth() - totalDamage);
                living.setHealth(newHealth);
                // Plays only the hurt animation, since no real damage event is raised.
                living.playEffect(EntityEffect.HURT);
                
                // Mensaje de debug si se desea
                if (entity instanceof Player p) {
                    if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
                        p.sendMessage("§8[§eDEBUG§8] §c🩸 Sangrado (" + bleed.getStacks() + " stacks): §e-" + String.format("%.1f", totalDamage) + " vida");
                    }
                }
            }

            // 2. Procesar Heridas Profundas
            Iterator<Map.Entry<UUID, DeepWoundData>> woundIt = activeDeepWounds.entrySet().iterator();
            while (woundIt.hasNext()) {
                Map.Entry<UUID, DeepWoundData> entry = woundIt.next();
                UUID entityId = entry.getKey();
                DeepWoundData wound = entry.getValue();

                if (wound.isExpired()) {
                    woundIt.remove();
                    continue;
                }

                Entity entity = Bukkit.getEntity(entityId);
                // Same removal rules as for bleeding, collapsed into a single check.
                if (entity == null || !entity.isValid() || !(entity instanceof LivingEntity) || ((LivingEntity)entity).isDead()) {
                    woundIt.remove();
                    continue;
                }

                LivingEntity living = (LivingEntity) entity;
                // Partículas de sombra/bloodborne
                Location loc = living.getLocation().add(0, 0.8, 0);
                // Deep wound applies no damage in this task, only visuals.
                living.getWorld().spawnParticle(Particle.SMOKE, loc, 3, 0.2, 0.3, 0.2, 0.02);
            }
        }, 20L, 20L); // Cada segundo
    }

    /**
     * Aplica o apila sangrado a una entidad.
     */
    public void applyBleed(LivingEntity target, LivingEntity damager, int stacks, int durationSeconds) {
        // A null or dead target is ignored, and no sound is played.
        if (target == null || target.isDead()) return;
        
        UUID targetId = target.getUniqueId();
        UUID sourceId = damager != null ? damager.getUniqueId() : null;
        // The multiply is done in long to avoid int overflow for large second counts.
        long durationMillis = durationSeconds * 1000L;
        
        BleedData existing = activeBleeds.get(targetId);
        // A live entry keeps its original source even when a different damager adds stacks. An
        // expired entry that has not yet been purged is replaced, taking the new source.
        if (existing != null && !existing.isExpired()) {
            existing.addStacks(stacks, durationMillis);
        } else {
            activeBleeds.put(targetId, new BleedData(stacks, durationMillis, sourceId));
        }
        
        // Sonido de salpicadura/herida
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.8f, 0.8f);
    }

    /**
     * Aplica o refresca la Herida Profunda a una entidad.
     */
    public void applyDeepWound(LivingEntity target, int durationSeconds) {
        if (target == null || target.isDead()) return;
        
        UUID targetId = target.getUniqueId();
        long durationMillis = durationSeconds * 1000L;

        DeepWoundData existing = activeDeepWounds.get(targetId);
        if (existing != null && !existing.isExpired()) {
            // Only the timer is reset, since deep wound carries no stacks or source.
            existing.refresh(durationMillis);
        } else {
            activeDeepWounds.put(targetId, new DeepWoundData(durationMillis));
        }

        // Sonido oscuro
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_WITHER_SHOOT, 0.5f, 1.8f);
    }

    /**
     * Verifica si una entidad tiene la herida profunda activa.
     */
    public boolean hasDeepWound(UUID entityId) {
        DeepWoundData data = activeDeepWounds.get(entityId);
        // Expired entries that the task has not yet purged already report false, so callers do not
        // depend on tick timing.
        return data != null && !data.isExpired();
    }

    /**
     * Obtiene la cantidad de stacks de sangrado activos sobre una entidad.
     */
    public int getBleedStacks(UUID entityId) {
        BleedData data = activeBleeds.get(entityId);
        // Returns 0 both for no bleed and for an expired one.
        return data != null && !data.isExpired() ? data.getStacks() : 0;
    }

    /**
     * Obtiene el UUID del creador del sangrado activo.
     */
    public UUID getBleedSource(UUID entityId) {
        BleedData data = activeBleeds.get(entityId);
        return data != null && !data.isExpired() ? data.getSourceId() : null;
    }

    /**
     * Limpia todos los sangrados y heridas de una entidad (útil al morir).
     */
    public boolean clearAllEffects(UUID entityId) {
        boolean removedBleed = activeBleeds.remove(entityId) != null;
        boolean removedWound = activeDeepWounds.remove(entityId) != null;
        // True if either effect was present and removed.
        return removedBleed || removedWound;
    }

    /**
     * Cierra el gestor y cancela la tarea de tick.
     */
    public void shutdown() {
        // The null check covers the case where the task was never assigned.
        if (this.tickTask != null) {
            this.tickTask.cancel();
        }
        activeBleeds.clear();
        activeDeepWounds.clear();
    }
}
