/*
 * Barbarian heal that adds a configured amount of health, capped at maximum health, and refuses
 * when the player is already full. If the status effect manager reports a deep wound on the
 * player, the heal is first cut by a configured percentage. Particles, sounds, an optional debug
 * line and a used message follow a successful heal.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class BandageSkill implements Skill {
    @Override
    public String getId() {
        return "bandage";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.bandage.cooldown", 22);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BARBARIAN;
    }

    @Override
    public boolean execute(Player player) {
        // The attribute's current value is used, so modifiers that raise or lower maximum health
        // are counted.
        double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        double currentHealth = player.getHealth();

        // At or above maximum health the method sends a message and returns false without touching
        // health.
        if (currentHealth >= maxHealth) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.bandage.full-health");
            return false;
        }

        double healAmount = WarriorClasses.getInstance().getConfig().getDouble("skills.barbarian.bandage.heal-amount", 5.0);
        
        // Verificar si el jugador tiene Herida Profunda activa para reducir la curación
        boolean hasWound = WarriorClasses.getInstance().getStatusEffectManager().hasDeepWound(player.getUniqueId());
        if (hasWound) {
            int reductionPercent = WarriorClasses.getInstance().getConfig().getInt("status-effects.deep-wound.healing-reduction", 50);
            double original = healAmount;
            // The percentage becomes a multiplier. The defaults of 5.0 health and 50 percent give
            // 5.0 times 0.5, which is 2.5 health.
            healAmount *= (1.0 - (reductionPercent / 100.0));
            if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
                player.sendMessage("§8[§eDEBUG§8] §c☠ Herida Profunda activa: §7Vendaje reducido de §e" + String.format("%.1f", original) + " §7a §c" + String.format("%.1f", healAmount) + " §7(-" + reductionPercent + "%)");
            }
        }
        
        // The result is capped at maximum health. For example, 18 current plus 5 heal with a
        // maximum of 20 sets 20, not 23.
        double newHealth = Math.min(maxHealth, currentHealth + healAmount);
        player.setHealth(newHealth);

        // Efectos de curación y sonidos
        Location loc = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(Particle.HEART, loc, 5, 0.4, 0.4, 0.4, 0);
        player.getWorld().spawnParticle(Particle.ITEM_SNOWBALL, loc, 8, 0.3, 0.3, 0.3, 0.05);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.2f, 0.85f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.8f);

        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            player.sendMessage("§8[§eDEBUG§8] §aVendaje (Bandage): §e+" + String.format("%.1f", healAmount) + " §7de vida recuperada (" + String.format("%.1f", newHealth) + "/" + String.format("%.1f", maxHealth) + ")");
        }

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.barbarian.bandage.used");
        return true;
    }
}
