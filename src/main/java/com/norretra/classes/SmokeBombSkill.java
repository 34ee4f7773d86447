/*
 * Assassin skill that makes the player invisible for a configured number of seconds. The cooldown
 * and duration are read from config on every call, with defaults of 20 and 3 seconds.
 */
package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SmokeBombSkill implements Skill {

    @Override
    public String getId() {
        return "smoke-bomb";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.smoke-bomb.cooldown", 20);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.ASSASSIN;
    }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.assassin.smoke-bomb.duration", 3);
    }

    @Override
    public boolean execute(Player player) {
        int duration = getDurationSeconds();
        
        // Give Invisibility potion effect (PotionEffectType.INVISIBILITY)
        // Duration configured in seconds -> convert to 20 TPS ticks: duration * 20
        int durationTicks = duration * 20;
        
        // Amplifier 0 is level I. With the default 3 seconds, the effect lasts 60 ticks.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, durationTicks, 0));
        
        // Always reports success, since nothing here can refuse the cast.
        return true;
    }
}
