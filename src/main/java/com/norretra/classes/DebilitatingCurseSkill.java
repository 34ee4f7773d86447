/*
 * Casts the Sorcerer's debilitating curse on the first living entity in the player's line of
 * sight. It applies a deep wound through the status effect manager, plays particles and sounds,
 * then deals configured damage credited to the caster. Damage, duration and range come from config
 * on each call, with defaults of 4.0, 8 s and 12 blocks. A missing target sends a message and
 * returns false.
 */
package com.norretra.classes;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.RayTraceResult;

public class DebilitatingCurseSkill implements Skill {

    @Override
    public String getId() {
        return "debilitating-curse";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.debilitating-curse.cooldown", 16);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    public double getDamage() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.debilitating-curse.damage", 4.0);
    }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.debilitating-curse.duration", 8);
    }

    public double getRange() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.sorcerer.debilitating-curse.range", 12.0);
    }

    @Override
    public boolean execute(Player player) {
        // The ray size below is 0, so the ray must pass through an entity's actual bounding box to
        // hit it.
        double range = getRange();
        // Traces blocks and entities, so a wall stops this ray and a target behind it is not hit.
        RayTraceResult result = player.getWorld().rayTrace(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                range, FluidCollisionMode.NEVER, true, 0,
                entity -> entity instanceof LivingEntity && !entity.equals(player)
        );

        // Without a living target (none in range, or a block first) the cast fails and returns false.
        if (result == null || !(result.getHitEntity() instanceof LivingEntity)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.sorcerer.debilitating-curse.no-target");
            return false;
        }

        // The instanceof check above guarantees this cast succeeds.
        LivingEntity target = (LivingEntity) result.getHitEntity();
        // The duration in seconds is passed unchanged to applyDeepWound, and the wound is applied
        // before the damage below is dealt.
        int duration = getDurationSeconds();
        double damage = getDamage();

        // Aplicar Herida Profunda
        WarriorClasses.getInstance().getStatusEffectManager().applyDeepWound(target, duration);

        // VFX and SFX
        Location targetLoc = target.getLocation().add(0, 1.0, 0);
        // Particles are centred one block above the target's feet; the cast sound plays at the
        // caster and the curse sound at the target.
        target.getWorld().spawnParticle(Particle.WITCH, targetLoc, 25, 0.4, 0.6, 0.4, 0.05);
        target.getWorld().spawnParticle(Particle.SMOKE, targetLoc, 15, 0.3, 0.4, 0.3, 0.02);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.4f);
        target.getWorld().playSound(targetLoc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8f, 1.8f);

        // Aplicar daño
        target.setMetadata("warriorclasses_magic_damage", new FixedMetadataValue(WarriorClasses.getInstance(), true));
        // The metadata flag exists only while damage() runs, and the finally block removes it even
        // if damage throws, so no later hit on this target carries it. Bukkit fires the damage
        // event synchronously inside damage(), so listeners see the flag during that call.
        try {
            target.damage(damage, player);
        } finally {
            target.removeMetadata("warriorclasses_magic_damage", WarriorClasses.getInstance());
        }

        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            // Formats damage to one decimal, so the default prints as 4.0.
            player.sendMessage("§8[§eDEBUG§8] §5Maldición Debilitante aplicada a §e" + target.getName() + " §7(Herida Profunda por " + duration + "s, daño: " + String.format("%.1f", damage) + ")");
        }
        return true;
    }
}
