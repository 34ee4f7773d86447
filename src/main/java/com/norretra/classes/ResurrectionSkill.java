/*
 * Cleric tier-3 signature skill. It picks the first other player in range whose health is under
 * 40% of max, or the caster if none qualifies, and heals that player through
 * ClericHeals.applyHeal. It then adds regeneration, absorption and resistance, clears the target's
 * tracked status effects and plays totem effects. Messages are worded for a self-cast or for an
 * ally.
 */
package com.norretra.classes;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Técnica definitiva (Signature Skill) de Tier 3 del Cleric.
 * "Resurrección": Busca el primer aliado en rango con menos del 40% de vida (o si no hay, al propio jugador)
 * y le restaura vida (14 HP por defecto), otorga Regeneración II por 8s, Absorción II por 10s,
 * y Resistencia I por 5s, además de purgar todos los estados negativos.
 */
public class ResurrectionSkill implements Skill {

    @Override
    public String getId() {
        return "resurrection";
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.CLERIC;
    }

    @Override
    public int getRequiredTier() {
        return 3;
    }

    @Override
    public boolean isSignature() {
        return true;
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.resurrection.cooldown", 60);
    }

    @Override
    public boolean execute(Player player) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        // The range is passed as the half-size on all three axes of getNearbyEntities, so the
        // search area is a box, not a sphere.
        double range = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.resurrection.range", 10.0);
        double healAmount = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.resurrection.heal-amount", 14.0); // 7 ❤

        // 1. Buscar un aliado gravemente herido en rango
        Player target = null;
        // The scan stops at the first match in the order returned, so the choice is not
        // necessarily the lowest-health player. Any other player counts, and non-player entities
        // are skipped.
        for (Entity entity : player.getNearbyEntities(range, range, range)) {
            if (entity instanceof Player && !entity.equals(player)) {
                Player other = (Player) entity;
                // Vida por debajo del 40% del máximo
                if (other.getHealth() < other.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.4) {
                    target = other;
                    break; // Quedarnos con el primero herido encontrado
                }
            }
        }

        // 2. Si no hay ningún aliado herido en rango, nos usamos a nosotros mismos
        if (target == null) {
            // With no qualifying player the caster receives the full heal and buffs, even at full
            // health.
            target = player;
        }

        // 3. Aplicar curación vía ClericHeals
        ClericHeals.applyHeal(player, target, healAmount);

        // 4. Otorgar Regeneración II (Amplificador 1) por 8 segundos (160 ticks)
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.REGENERATION,
                160,
                1
        ));

        // 5. Otorgar Absorción II (Amplificador 1) por 10 segundos (200 ticks)
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.ABSORPTION,
                200,
                1
        ));

        // 6. Otorgar Resistencia I (Amplificador 0) por 5 segundos (100 ticks)
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.RESISTANCE,
                100,
                0
        ));

        // 7. Purificar los estados del objetivo
        WarriorClasses.getInstance().getStatusEffectManager().clearAllEffects(target.getUniqueId());

        // 8. Efectos visuales y sonoros
        Location loc = target.getLocation();
        // Particles spawn at a raised clone, so loc stays at the feet for the two sounds.
        target.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc.clone().add(0, 1.0, 0), 80, 0.8, 1.2, 0.8, 0.2);
        target.getWorld().playSound(loc, Sound.ITEM_TOTEM_USE, 1.0f, 1.2f);
        target.getWorld().playSound(loc, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.5f);

        // Mensaje personalizado según sea uno mismo o un aliado
        if (target.equals(player)) {
            messages.send(player, "skills.cleric.resurrection.used-self");
        } else {
            // An ally heal sends two messages, with %target% and %player% substituted. A self-cast
            // uses a single message key.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("skills.cleric.resurrection.healed-ally").replace("%target%", target.getName())));
            target.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("skills.cleric.resurrection.received").replace("%player%", player.getName())));
        }

        // Always true, since a target always exists by this point.
        return true;
    }
}
