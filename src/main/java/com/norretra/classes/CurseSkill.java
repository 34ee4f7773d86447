/*
 * Casts the Assassin's curse at the living entity the player is looking at. A ray from the eyes,
 * up to the configured range, picks the target, which then gets Weakness and Blindness plus
 * particles and sounds. Range and effect lengths come from config on each cast, with defaults of
 * 10 blocks, 6 s and 4 s. Success and failure each send a message key and return true or false.
 */
package com.norretra.classes;

import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CurseSkill implements Skill {

    @Override
    public String getId() {
        return "curse";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.curse.cooldown", 18);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.ASSASSIN;
    }

    @Override
    public boolean execute(Player player) {
        double range = WarriorClasses.getInstance().getConfig().getDouble("skills.assassin.curse.range", 10.0);
        int weaknessSeconds = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.curse.weakness-seconds", 6);
        int blindnessSeconds = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.curse.blindness-seconds", 4);

        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection();

        // Any living entity except the caster qualifies, compared by UUID.
        Predicate<Entity> filter = e -> e instanceof LivingEntity && !e.getUniqueId().equals(player.getUniqueId());
        // Fluids are ignored and blocks still stop the ray, while a ray size of 0.6 widens each
        // entity's box so near misses still land.
        RayTraceResult hit = player.getWorld().rayTrace(eyeLoc, dir, range, FluidCollisionMode.NEVER, true, 0.6, filter);

        if (hit != null && hit.getHitEntity() != null && hit.getHitEntity() instanceof LivingEntity target) {
            // Efectos de la Maldición
            target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, weaknessSeconds * 20, 1, false, true, true));
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blindnessSeconds * 20, 0, false, true, true));

            // VFX y SFX
            Location targetLoc = target.getLocation().add(0, 1.0, 0);
            
            // Partículas oscuras de alta densidad
            target.getWorld().spawnParticle(Particle.SQUID_INK, targetLoc, 25, 0.4, 0.5, 0.4, 0.05);
            target.getWorld().spawnParticle(Particle.WITCH, targetLoc, 15, 0.3, 0.4, 0.3, 0.05);
            
            // Sonidos de maldición
            target.getWorld().playSound(targetLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.2f, 0.7f);
            target.getWorld().playSound(targetLoc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.4f);

            // The debug line is sent to the caster only when the config flag debug is true.
            if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
                player.sendMessage("§8[§eDEBUG§8] §5Maldición (Curse): §7Aplicada a §e" + target.getName() + " §7(Debilidad II x" + weaknessSeconds + "s, Ceguera x" + blindnessSeconds + "s)");
            }

            WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.curse.used");
            return true;
        }
        WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.curse.no-target");
        return false;
    }
}
