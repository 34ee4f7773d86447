package com.norretra.classes.api;

import java.util.UUID;

/** Vista de solo lectura del perfil de clase de un jugador, para otros plugins. */
public interface IWarriorProfile {
    UUID getPlayerUUID();

    /** Null while the player has no class. */
    WarriorClass getCurrentClass();

    int getTier();

    int getGrade();

    int getXp();

    int getEliteMobKills();

    int getDungeonsCompleted();

    boolean hasBossTrophy();
}
