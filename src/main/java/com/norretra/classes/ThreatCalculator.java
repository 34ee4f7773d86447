package com.norretra.classes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Boss;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/**
 * Calcula el puntaje de amenaza (threat) de un mob vivo, usando
 * atributos actuales en vivo en vez del nombre del archetype.
 *
 * El baseline guardado por MobSpawnListener es lo que marca la diferencia
 * real sobre el mob vainilla.
 *
 * Fórmula del puntaje final:
 *   puntaje = (vida + atributos + equipo + jefe) × multiplicador_riesgo (× penalización si viene de spawner)
 */
public class ThreatCalculator {

    /**
     * Calcula el puntaje de threat de un mob vivo.
     *
     * @param playerDamageTaken daño total que este jugador recibió de este mob
     * @param playerHealthRemainingPercent vida restante del jugador (0–100)
     * @return puntaje de threat (0 o mayor; puede ser bajo si el mob no escaló)
     */
    public static double calculate(LivingEntity mob, Player killer,
                                   double playerDamageTaken,
                                   double playerHealthRemainingPercent) {
        // Mobs with AI disabled score nothing, so no other factor (boss, gear, risk) can lift them
        // above zero.
        if (!mob.hasAI()) return 0.0;

        double score = 0.0;
        score += healthScore(mob);
        score += equipmentScore(mob);
        score += attributeScore(mob);

        if (isBoss(mob)) {
            score += WarriorClasses.getInstance().getConfig().getDouble("threat-engine.boss-bonus", 50.0);
        }

        // The risk multiplier scales the whole sum, boss bonus included, before the spawner
        // penalty is applied.
        double riskMultiplier = riskMultiplier(playerDamageTaken, playerHealthRemainingPercent);
        score *= riskMultiplier;

        if (mob.fromMobSpawner()) {
            // The penalty multiplies rather than subtracts. With the defaults, a 100-point mob
            // from a spawner ends at 25.
            double penalty = WarriorClasses.getInstance().getConfig().getDouble("threat-engine.spawner-penalty", 0.25);
            score *= penalty;
        }

        // A negative configured weight or multiplier could push the result below zero, and this
        // clamp keeps the returned score non-negative.
        return Math.max(0.0, score);
    }

    private static double healthScore(LivingEntity mob) {
        AttributeInstance healthAttr = mob.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (healthAttr == null) return 0.0;
        double realHealth = healthAttr.getValue();
        // If no baseline was stored, the attribute's default value is used instead, so an
        // unmodified mob gives a ratio of 1 and scores 0.
        double vanillaHealth = MobSpawnListener.getBaseline(mob, "threat_base_health", healthAttr.getDefaultValue());
        // This guards the division below against a zero or negative baseline.
        if (vanillaHealth <= 0) return 0.0;
        double ratio = realHealth / vanillaHealth;
        double weight = WarriorClasses.getInstance().getConfig().getDouble("threat-engine.health-weight", 10.0);
        // Only health above the baseline counts. For example, 40 real over 20 baseline gives a
        // ratio of 2, which is (2−1)×10 = 10 points.
        return Math.max(0.0, ratio - 1.0) * weight;
    }

    private static double attributeScore(LivingEntity mob) {
        double score = 0.0;
        double weight = WarriorClasses.getInstance().getConfig().getDouble("threat-engine.attribute-weight", 8.0);

        score += attributeExcess(mob, Attribute.GENERIC_ATTACK_DAMAGE,
                "threat_base_attack", weight);
        score += attributeExcess(mob, Attribute.GENERIC_ARMOR,
                "threat_base_armor", weight);
        score += attributeExcess(mob, Attribute.GENERIC_KNOCKBACK_RESISTANCE,
                "threat_base_knockback", weight * 5.0); // la resistencia al empuje tiene un rango pequeño, el peso se escala para que sea notable

        return score;
    }

    private static double attributeExcess(LivingEntity mob, Attribute attribute,
                                          String baselineKey, double weight) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return 0.0;
        double real = instance.getValue();
        double vanilla = MobSpawnListener.getBaseline(mob, baselineKey, instance.getDefaultValue());
        // A baseline of zero is still accepted here (unlike health), because armor and knockback
        // resistance can start at 0.
        if (vanilla < 0) return 0.0;
        double diff = real - vanilla;
        // Attributes below the baseline are never scored as negative.
        return diff > 0 ? diff * weight : 0.0;
    }

    private static double equipmentScore(LivingEntity mob) {
        EntityEquipment equipment = mob.getEquipment();
        if (equipment == null) return 0.0;

        double score = 0.0;
        double perEnchantWeight = WarriorClasses.getInstance().getConfig().getDouble("threat-engine.enchant-weight", 3.0);

        ItemStack[] items = {
                equipment.getItemInMainHand(),
                equipment.getItemInOffHand(),
                equipment.getHelmet(),
                equipment.getChestplate(),
                equipment.getLeggings(),
                equipment.getBoots()
        };

        for (ItemStack item : items) {
            if (item == null || !item.hasItemMeta()) continue;
            if (item.getItemMeta().hasEnchants()) {
                // Each distinct enchantment counts once regardless of level. Two enchantments give
                // 2×3 = 6 with the default weight.
                score += item.getItemMeta().getEnchants().size() * perEnchantWeight;
            }
        }

        return score;
    }

    private static boolean isBoss(LivingEntity mob) {
        // Cubre cualquier mob que implemente Boss (Wither, Ender Dragon).
        return mob instanceof Boss;
    }

    /**
     * Devuelve un texto legible mostrando qué fuente contribuyó al puntaje.
     * Es puramente informativo y no aplica el multiplicador de riesgo.
     */
    public static String debugBreakdown(LivingEntity mob) {
        // This is computed without the risk multiplier, so the parts do not add up to the logged
        // final score.
        double h = healthScore(mob);
        double a = attributeScore(mob);
        double e = equipmentScore(mob);
        boolean boss = isBoss(mob);
        boolean spawner = mob.fromMobSpawner();
        return "§7Desglose → §fVida: §e" + String.format("%.1f", h)
                + " §7| §fAtributos: §e" + String.format("%.1f", a)
                + " §7| §fEquipo: §e" + String.format("%.1f", e)
                + " §7| §fJefe: §e" + (boss ? "sí (+50)" : "no")
                + " §7| §fSpawner: §e" + (spawner ? "sí (×0.25)" : "no");
    }

    /** Añade una entrada a threat-log.txt en la carpeta de datos del plugin. */
    public static void logToFile(String actorName, LivingEntity mob, double score,
                                 String breakdownRaw, boolean wasCalibrationOnly) {
        try {
            File logFile = new File(WarriorClasses.getInstance().getDataFolder(), "threat-log.txt");
            try (FileWriter fw = new FileWriter(logFile, true);
                 PrintWriter pw = new PrintWriter(fw)) {
                // A new SimpleDateFormat is created on every call, which keeps it confined to this
                // call.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // Color codes are stripped so the log file holds plain text.
                String cleanBreakdown = ChatColor.stripColor(breakdownRaw);
                String tag = wasCalibrationOnly ? "[CALIBRACION] " : "[REAL] ";
                pw.println("[" + timestamp + "] " + tag + actorName
                        + " -> " + mob.getType().name()
                        + " | " + cleanBreakdown
                        + " | Puntaje: " + String.format("%.1f", score));
            }
        } catch (IOException ex) {
            WarriorClasses.getInstance().getLogger().warning("No se pudo escribir el log de amenaza: " + ex.getMessage());
        }
    }

    /**
     * Multiplicador por riesgo tomado. Cuanto más daño recibió el jugador del
     * mob y qué tan cerca quedó de morir, mayor su contribución real al puntaje.
     */
    private static double riskMultiplier(double damageTaken, double healthRemainingPercent) {
        double base = 1.0;
        double damageWeight = WarriorClasses.getInstance().getConfig()
                .getDouble("threat-engine.damage-taken-weight", 0.02);
        // The increase is linear with no cap. With the default weight, 50 damage adds 1.0 and
        // doubles the score.
        base += damageTaken * damageWeight;
        // The threshold is strict, so exactly 30% remaining health gets no bonus.
        if (healthRemainingPercent < 30.0) {
            base += WarriorClasses.getInstance().getConfig().getDouble("threat-engine.low-health-bonus", 0.5);
        }
        return base;
    }
}
