/*
 * Sorcerer skill that launches a plain snowball from the player and tags it with metadata naming
 * this skill. The cooldown is read from config on every call and defaults to 8 seconds.
 */
package com.norretra.classes;

import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.metadata.FixedMetadataValue;

public class ArcaneBoltSkill implements Skill {
    @Override
    public String getId() {
        return "arcane-bolt";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.sorcerer.arcane-bolt.cooldown", 8);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.SORCERER;
    }

    @Override
    public boolean execute(Player player) {
        Snowball bolt = player.launchProjectile(Snowball.class);
        // The stored value is this skill's id string, and the plugin instance is registered as the
        // metadata owner.
        bolt.setMetadata("warriorclasses_skill", new FixedMetadataValue(WarriorClasses.getInstance(), "arcane-bolt"));
        return true;
    }
}
