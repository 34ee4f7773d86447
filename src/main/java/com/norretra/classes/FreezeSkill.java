/*
 * Fires a snowball from the sorcerer as an ice projectile and tags it under the metadata key
 * warriorclasses_skill with the value "freeze". Any freezing happens wherever that tagged
 * projectile's impact is handled, so this cast only launches, plays sounds and particles, and
 * always returns true.
 */
package com.norretra.classes;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.metadata.FixedMetadataValue;

public class FreezeSkill implements Skill {

    @Override
    public String getId() {
        return "freeze";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.freeze.cooldown", 12);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    @Override
    public boolean execute(Player player) {
        // Lanza una bola de nieve (proyectil mágico de hielo)
        Snowball iceProjectile = player.launchProjectile(Snowball.class);
        
        // Etiqueta el proyectil para identificarlo en el impacto
        iceProjectile.setMetadata("warriorclasses_skill", 
                new FixedMetadataValue(WarriorClasses.getInstance(), "freeze"));


        // Efectos de lanzamiento de hielo
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SNOW_GOLEM_SHOOT, 1.2f, 1.4f);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.7f, 1.8f);
        // Snowflakes spawn one block in front of the eyes, because getDirection is a unit vector
        // added to the eye position.
        player.getWorld().spawnParticle(Particle.SNOWFLAKE, player.getEyeLocation().add(player.getEyeLocation().getDirection()), 10, 0.2, 0.2, 0.2, 0.05);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.sorcerer.freeze.used");
        return true;
    }
}
