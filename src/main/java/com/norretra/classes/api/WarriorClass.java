package com.norretra.classes.api;

/** Clases de guerrero expuestas a otros plugins (mismos nombres que las internas). */
public enum WarriorClass {
    BASTION,
    BARBARIAN,
    ASSASSIN,
    SORCERER,
    CLERIC
}
