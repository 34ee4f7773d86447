package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ArcaneVeilSkill implements Skill {
    @Override
    public String getId() {
        return "arcane-veil";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.arcane-veil.cooldown", 20);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    public int getDurationSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.arcane-veil.duration", 5);
    }

    @Override
    public boolean execute(Player player) {
        // Seconds are converted to ticks at 20 ticks per second, so the default 5 gives 100 ticks
        // for both effects.
        int durationTicks = getDurationSeconds() * 20;
        // Amplifier 1 is Resistance level II, while the absorption amplifier 0 below is level I.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, durationTicks, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, durationTicks, 0));
        return true;
    }
}
