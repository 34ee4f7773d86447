/*
 * Handles hits from skill-tagged snowballs. It ignores any projectile without the
 * "warriorclasses_skill" metadata, then branches on that tag to play the arcane-bolt or freeze
 * effects. When a living entity other than the shooter is struck, it deals damage flagged as magic
 * for the length of the damage call. Both branches feed one static per-player hit counter shared
 * by every instance. When a Sorcerer reaches the configured count, the counter clears and the
 * arcane-bolt cooldown is reduced.
 */
package com.norretra.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Listener para los proyectiles Snowball lanzados por habilidades.
 */
public class ProjectileListener implements Listener {

    // Seguimiento de impactos directos consecutivos en vivo (Ritmo de Casteo)
    private static final Map<UUID, Integer> consecutiveHits = new HashMap<>();

    /**
     * Removing the entry instead of storing zero is enough, because the counter reads a missing
     * key as 0 and the next hit starts again at 1.
     */
    public static void resetHits(UUID playerId) {
        consecutiveHits.remove(playerId);
    }

    /**
     * Looked up on each call rather than cached, so a changed "debug" value applies to the next
     * message.
     */
    private boolean isDebug() {
        return WarriorClasses.getInstance().getConfig().getBoolean("debug", false);
    }

    /**
     * Sends only when debug is on. The console copy strips each § plus one colour or format
     * character, so "§b¡X!" is logged as "¡X!".
     */
    private void sendDebug(Player player, String message) {
        if (isDebug()) {
            player.sendMessage(message);
            // Log en consola con colores removidos para visualización nítida en la terminal
            WarriorClasses.getInstance().getLogger().info("[DEBUG] " + player.getName() + ": " + message.replaceAll("§[0-9a-fk-or]", ""));
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Snowball)) return;

        Snowball projectile = (Snowball) event.getEntity();
        // Snowballs thrown without a skill tag are ignored here.
        if (!projectile.hasMetadata("warriorclasses_skill")) return;

        // Only the first metadata value is read. Its string selects a branch below, and an unknown
        // id matches neither branch and does nothing.
        String skillId = projectile.getMetadata("warriorclasses_skill").get(0).asString();

        // 1. Descarga Arcana (arcane-bolt)
        if (skillId.equals("arcane-bolt")) {
            // Efecto visual en el punto de impacto
            projectile.getWorld().spawnParticle(Particle.WITCH, projectile.getLocation(), 20, 0.3, 0.3, 0.3, 0.1);

            // The particles above play even when the bolt hits a block or nothing. Damage and the
            // tempo counter need a living entity.
            if (event.getHitEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getHitEntity();
                if (projectile.getShooter() instanceof Player) {
                    Player shooter = (Player) projectile.getShooter();
                    // Returning here also skips the tempo counter, so hitting yourself neither
                    // advances nor resets the streak.
                    if (target.equals(shooter)) return; // Rozó a uno mismo

                    double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.arcane-bolt.damage", 6.0);

                    // Marcar el golpe como daño mágico mientras se aplica
                    target.setMetadata("warriorclasses_magic_damage", new FixedMetadataValue(WarriorClasses.getInstance(), true));
                    // The flag is set before damage() because Bukkit fires the damage event
                    // synchronously inside that call, so handlers there can see this hit is magic.
                    // The finally block clears it even if damaging throws, so later ordinary hits
                    // are not marked as magic.
                    try {
                        target.damage(damage, shooter);
                    } finally {
                        target.removeMetadata("warriorclasses_magic_damage", WarriorClasses.getInstance());
                    }

                    sendDebug(shooter, "§8[§eDEBUG§8] §b¡DESCARGA ARCANA IMPACTADA! §7Daño mágico puro: §e" + String.format("%.1f", damage));

                    // Integrar con Ritmo de Casteo (Sorcerer Passive)
                    PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(shooter.getUniqueId());
                    // Only a shooter whose current class is Sorcerer builds the streak. Other
                    // classes still deal the damage.
                    if (profile.getCurrentClass() == WarriorClass.SORCERER) {
                        int hitsRequired = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.casting-tempo.hits-required", 3);
                        int refund = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.casting-tempo.cooldown-refund", 2);

                        // A missing entry reads as 0. With the default of 3, the first hit stores
                        // 1 and the second stores 2. The third computes 3, meets the threshold,
                        // removes the entry and refunds 2 seconds, and the fourth hit starts again
                        // at 1. A hits-required of 1 or less refunds on every hit.
                        int count = consecutiveHits.getOrDefault(shooter.getUniqueId(), 0) + 1;
                        if (count >= hitsRequired) {
                            consecutiveHits.remove(shooter.getUniqueId());
                            // Reducir cooldown de Descarga Arcana
                            WarriorClasses.getInstance().getCooldownManager().reduceCooldown(shooter.getUniqueId(), "arcane-bolt", refund);
                            shooter.playSound(shooter.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.6f);
                            sendDebug(shooter, "§8[§eDEBUG§8] §b¡PASIVA RITMO DE CASTEO! §7(" + hitsRequired + " impactos limpios): §a-" + refund + "s cooldown en Descarga Arcana");
                        } else {
                            consecutiveHits.put(shooter.getUniqueId(), count);
                            sendDebug(shooter, "§8[§eDEBUG§8] §7Ritmo de Casteo: §b" + count + "/" + hitsRequired + " §7impactos sin recibir daño");
                        }
                    }
                }
            }
        }

        // 2. Congelar (freeze)
        else if (skillId.equals("freeze")) {
            // Efecto de impacto de cristalización: copos de nieve + cristales de hielo
            projectile.getWorld().spawnParticle(Particle.SNOWFLAKE, projectile.getLocation(), 25, 0.4, 0.4, 0.4, 0.05);
            // Unlike arcane-bolt, freeze plays both particle bursts and both sounds at the hit
            // point whether or not anything living was struck.
            projectile.getWorld().spawnParticle(Particle.ITEM_SNOWBALL, projectile.getLocation(), 15, 0.3, 0.3, 0.3, 0.05);
            projectile.getWorld().playSound(projectile.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 1.6f);
            projectile.getWorld().playSound(projectile.getLocation(), Sound.ENTITY_PLAYER_HURT_FREEZE, 1.0f, 1.2f);

            if (event.getHitEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getHitEntity();
                if (projectile.getShooter() instanceof Player) {
                    Player shooter = (Player) projectile.getShooter();
                    if (target.equals(shooter)) return;

                    double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.freeze.damage", 4.0);
                    // Ticks are 1/20 s, so the default 80 shows as 4.0 s in the debug text via
                    // slowTicks / 20.0.
                    int slowTicks = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.freeze.slow-ticks", 80); // 4 segundos por defecto

                    // Congelar físicamente
                    target.setFreezeTicks(140);

                    // Lentitud IV (Amplificador 3)
                    target.addPotionEffect(new PotionEffect(
                            PotionEffectType.SLOWNESS,
                            slowTicks,
                            3,
                            false,
                            true,
                            true
                    ));

                    // Marcar el golpe como daño mágico mientras se aplica
                    target.setMetadata("warriorclasses_magic_damage", new FixedMetadataValue(WarriorClasses.getInstance(), true));
                    // Freeze ticks and slowness are applied before the damage call, so they are
                    // already on the target whatever the damage event does.
                    try {
                        target.damage(damage, shooter);
                    } finally {
                        target.removeMetadata("warriorclasses_magic_damage", WarriorClasses.getInstance());
                    }

                    sendDebug(shooter, "§8[§eDEBUG§8] §b¡CONGELAR IMPACTADO! §7Daño mágico: §e" + String.format("%.1f", damage) + " §7+ Lentitud IV por " + (slowTicks / 20.0) + "s");

                    // Integrar con Ritmo de Casteo (Sorcerer Passive)
                    PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(shooter.getUniqueId());
                    // Freeze hits advance the same counter as arcane-bolt hits, so a mix of both
                    // spells completes the streak. The refund always goes to arcane-bolt's
                    // cooldown.
                    if (profile.getCurrentClass() == WarriorClass.SORCERER) {
                        int hitsRequired = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.casting-tempo.hits-required", 3);
                        int refund = WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.casting-tempo.cooldown-refund", 2);

                        int count = consecutiveHits.getOrDefault(shooter.getUniqueId(), 0) + 1;
                        if (count >= hitsRequired) {
                            consecutiveHits.remove(shooter.getUniqueId());
                            // Reducir cooldown de Descarga Arcana
                            WarriorClasses.getInstance().getCooldownManager().reduceCooldown(shooter.getUniqueId(), "arcane-bolt", refund);
                            shooter.playSound(shooter.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.6f);
                            sendDebug(shooter, "§8[§eDEBUG§8] §b¡PASIVA RITMO DE CASTEO! §7(" + hitsRequired + " impactos limpios): §a-" + refund + "s cooldown en Descarga Arcana");
                        } else {
                            consecutiveHits.put(shooter.getUniqueId(), count);
                            sendDebug(shooter, "§8[§eDEBUG§8] §7Ritmo de Casteo: §b" + count + "/" + hitsRequired + " §7impactos sin recibir daño");
                        }
                    }
                }
            }
        }
    }
}
