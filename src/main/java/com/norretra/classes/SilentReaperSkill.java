/*
 * Implements the assassin's tier-3 signature skill. It gives the caster invisibility, Speed II and
 * Jump Boost II for a configured number of ticks, plays sounds and particles, and records an
 * expiry time for an empowered state. isEmpowered checks that time lazily and drops stale entries,
 * and consumeEmpowered ends the state early.
 */
package com.norretra.classes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SilentReaperSkill implements Skill {

    private final Map<UUID, Long> empowered = new ConcurrentHashMap<>();

    @Override
    public String getId() {
        return "silent-reaper";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.silent-reaper.cooldown", 45);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.ASSASSIN;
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
    public boolean execute(Player player) {
        // The default of 120 ticks is 6 seconds.
        int durationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.silent-reaper.duration-ticks", 120);
        
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, durationTicks, 0, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, durationTicks, 1, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, durationTicks, 1, false, false, true));

        // Ticks become milliseconds at 50 ms each, so 120 ticks give an expiry 6000 ms from now.
        empowered.put(player.getUniqueId(), System.currentTimeMillis() + (durationTicks * 50L));

        Location loc = player.getLocation();
        player.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.2f, 0.7f);
        player.getWorld().playSound(loc, Sound.ENTITY_WARDEN_HEARTBEAT, 1.5f, 1.4f);
        // loc.add changes loc itself, so the soul particles on the next line also appear one block
        // up.
        player.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc.add(0, 1, 0), 30, 0.4, 0.4, 0.4, 0.05);
        player.getWorld().spawnParticle(Particle.SOUL, loc, 15, 0.3, 0.3, 0.3, 0.05);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.assassin.silent-reaper.used");
        return true;
    }

    public boolean isEmpowered(UUID uuid) {
        if (!empowered.containsKey(uuid)) return false;
        // Expired entries are removed here on read, since this class has no timed removal.
        if (System.currentTimeMillis() > empowered.get(uuid)) {
            empowered.remove(uuid);
            return false;
        }
        return true;
    }

    public void consumeEmpowered(UUID uuid) {
        empowered.remove(uuid);
    }

    public double getDamageMultiplier() {
        return WarriorClasses.getInstance().getConfig().getDouble("skills.assassin.silent-reaper.damage-multiplier", 2.5);
    }
}
