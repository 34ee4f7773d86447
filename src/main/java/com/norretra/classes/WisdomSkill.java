/*
 * Heals the casting cleric and every other player in a box around them by a configured amount,
 * then gives each of them Regeneration, with particles and sounds. Radius, heal amount and
 * regeneration time are read from the plugin config on every call, with fallback defaults.
 * Cooldown and required class are only reported through the Skill methods; execute itself does not
 * check them.
 */
package com.norretra.classes;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WisdomSkill implements Skill {
    
    @Override
    public String getId() {
        return "wisdom";
    }
    
    @Override
    public int getCooldownSeconds() {
        // Default is 24 seconds when the config key is absent.
        return WarriorClasses.getInstance().getConfig().getInt("skills.cleric.wisdom.cooldown", 24);
    }
    
    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.CLERIC;
    }
    
    @Override
    public boolean execute(Player player) {
        // Leer configuración
        double radius = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.wisdom.radius", 8.0);
        double healAmount = WarriorClasses.getInstance().getConfig().getDouble("skills.cleric.wisdom.heal-amount", 4.0);
        int regenSeconds = WarriorClasses.getInstance().getConfig().getInt("skills.cleric.wisdom.regen-seconds", 5);
        
        // Efectos visuales y sonoros para el clérigo
        Location playerLoc = player.getLocation();
        // The location is cloned because add changes it in place, and playerLoc is reused for the
        // sounds below.
        player.getWorld().spawnParticle(Particle.HEART, playerLoc.clone().add(0, 1.5, 0), 10, 0.5, 0.5, 0.5, 0.1);
        // Horizontal spread is half the radius, so the default 8.0 gives 4.0 on each side.
        player.getWorld().spawnParticle(Particle.ENCHANT, playerLoc.clone().add(0, 1, 0), 30, radius/2, 0.8, radius/2, 0.2);
        
        player.getWorld().playSound(playerLoc, Sound.BLOCK_BEACON_POWER_SELECT, 1.2f, 1.4f);
        player.getWorld().playSound(playerLoc, Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.8f);
        
        // Curar al clérigo
        ClericHeals.applyHeal(player, player, healAmount);
        // Duration is in ticks at 20 per second, so the default 5 seconds gives 100 ticks;
        // amplifier 1 means level II.
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, regenSeconds * 20, 1, false, true, true));
        
        // Buscar y curar aliados cercanos
        int alliesHealed = 0;
        // The radius is a half-size on each axis, so this searches a box, not a sphere: 8.0 covers
        // 16 blocks per side.
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            // The caster is skipped here because they were already healed above.
            if (entity instanceof Player && !entity.equals(player)) {
                Player ally = (Player) entity;
                
                // Curar al aliado
                ClericHeals.applyHeal(player, ally, healAmount);
                ally.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, regenSeconds * 20, 1, false, true, true));
                
                // Efectos visuales en el aliado
                ally.getWorld().spawnParticle(Particle.HEART, ally.getLocation().add(0, 1.5, 0), 6, 0.3, 0.3, 0.3, 0.1);
                ally.getWorld().playSound(ally.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.8f);
                
                alliesHealed++;
            }
        }
        
        // Mensaje con información de aliados curados
        if (WarriorClasses.getInstance().getConfig().getBoolean("debug", false)) {
            player.sendMessage("§8[§eDEBUG§8] §a¡SABIDURÍA! §7Curación en grupo aplicada a ti y a §e" + alliesHealed + " §7aliados.");
        }
        
        WarriorClasses.getInstance().getMessageManager().send(player, "skills.cleric.wisdom.used");
        // Returns true even when no allies were in range.
        return true;
    }
}
