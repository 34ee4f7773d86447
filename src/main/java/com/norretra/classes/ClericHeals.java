package com.norretra.classes;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

/**
 * Lógica de sanación y raytracing para el Clérigo.
 */
public class ClericHeals {

    /**
     * Utiliza ray-tracing para encontrar el aliado
     * al que el jugador está mirando dentro de la distancia indicada.
     */
    public static Player findTargetAlly(Player healer, double maxDistance) {
        // Only other players can be hit; the ray stops at the first matching entity within range.
        RayTraceResult result = healer.getWorld().rayTraceEntities(
                healer.getEyeLocation(),
                healer.getEyeLocation().getDirection(),
                maxDistance,
                entity -> entity instanceof Player && !entity.equals(healer)
        );

        if (result != null && result.getHitEntity() instanceof Player) {
            return (Player) result.getHitEntity();
        }
        return null; // No mira a ningún jugador
    }

    /**
     * Aplica la curación respetando el HP máximo, la Herida Profunda
     * y el vínculo sagrado del Clérigo.
     */
    public static void applyHeal(Player healer, Player target, double amount) {
        // Uses the maximum health attribute so raised or lowered max health is respected.
        double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Taken before healing; the sacred bond check needs the health the target had before this
        // heal.
        double healthBeforePercent = (target.getHealth() / maxHealth) * 100.0;

        // Herida Profunda reduce la curación
        boolean hasWound = WarriorClasses.getInstance().getStatusEffectManager().hasDeepWound(target.getUniqueId());
        if (hasWound) {
            int reductionPercent = WarriorClasses.getInstance().getConfig().getInt("status-effects.deep-wound.healing-reduction", 50);
            double originalAmount = amount;
            // With a 50 percent reduction, a heal of 8 becomes 4; 100 blocks healing entirely.
            amount = amount * (1.0 - (reductionPercent / 100.0));
            
            if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
                healer.sendMessage("§8[§eDEBUG§8] §c☠ Herida Profunda en objetivo: §7Curación reducida de §e" + 
                        String.format("%.1f", originalAmount) + " §7a §c" + String.format("%.1f", amount) + " §7(-" + reductionPercent + "%)");
            }
        }

        // Calcular la nueva salud
        double newHealth = Math.min(maxHealth, target.getHealth() + amount);
        target.setHealth(newHealth);

        boolean isSelf = healer.equals(target);
        boolean debug = WarriorClasses.getInstance().getConfig().getBoolean("debug", false);

        // Log de depuración
        if (debug) {
            healer.sendMessage("§8[§eDEBUG§8] §aSanación a " + (isSelf ? "uno mismo" : target.getName()) + 
                    ": §e+" + String.format("%.1f", amount) + " §7(vida: " + String.format("%.1f", newHealth) + "/" + String.format("%.1f", maxHealth) + ")");
        }

        // Notificar y recompensar al clérigo si cura a un aliado
        if (!isSelf) {
            // Starts the 15-second window that gives the cleric its kill XP bonus; healing oneself
            // does not count.
            ClassExperienceManager.recordAllyHeal(healer.getUniqueId());
            healer.sendMessage("§a[WarriorClasses] §7Has sanado a §e" + target.getName() + " §7por §a+" + String.format("%.1f", amount) + " §7de vida.");
            target.sendMessage("§a[WarriorClasses] §7El Clérigo §e" + healer.getName() + " §7te ha sanado por §a+" + String.format("%.1f", amount) + " §7de vida.");
        }

        // Prioridad de Rol: Vínculo Sagrado (Sacred Bond)
        // Si el objetivo estaba por debajo del umbral de vida (30% por defecto), se otorga absorción
        int lowHealthThreshold = WarriorClasses.getInstance().getConfig().getInt("skills.cleric.sacred-bond.health-threshold", 30);
        // With the default 30, a target at 5 of 20 health (25 percent) triggers the shield, one at
        // 6 (30 percent) does not.
        if (healthBeforePercent < lowHealthThreshold) {
            int shieldDuration = WarriorClasses.getInstance().getConfig().getInt("skills.cleric.sacred-bond.shield-duration", 5);
            int shieldAmplifier = WarriorClasses.getInstance().getConfig().getInt("skills.cleric.sacred-bond.shield-amplifier", 0);

            // Otorgar Escudo al Clérigo
            healer.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, shieldDuration * 20, shieldAmplifier));
            
            // Otorgar Escudo al Objetivo si es aliado
            if (!isSelf) {
                target.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, shieldDuration * 20, shieldAmplifier));
            }

            if (debug) {
                healer.sendMessage("§8[§eDEBUG§8] §b¡VÍNCULO SAGRADO! §7Vida baja detectada, escudo otorgado.");
            }
        }
    }
}
