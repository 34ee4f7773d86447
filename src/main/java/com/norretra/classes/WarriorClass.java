package com.norretra.classes;

/** Identificadores internos de las clases de guerrero. */
public enum WarriorClass {
    /**
     * These constants are referenced by name (for example in getRequiredClass), so renaming one
     * breaks its users.
     */
    BASTION,
    BARBARIAN,
    ASSASSIN,
    SORCERER,
    CLERIC
}
