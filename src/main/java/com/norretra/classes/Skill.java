package com.norretra.classes;

import org.bukkit.entity.Player;

public interface Skill {
    String getId();

    int getCooldownSeconds();

    WarriorClass getRequiredClass();

    /** Nivel mínimo de Tier requerido */
    default int getRequiredTier() {
        return 1;
    }

    /** Si es true, es la habilidad de firma de Tier 3 (no ocupa ranura) */
    default boolean isSignature() {
        return false;
    }

    boolean execute(Player player);
}
