/*
 * Exposes a plugin player profile through the public API interface by passing every read straight
 * through to the wrapped profile, without copying or caching it. The one conversion is the class
 * enum, which is mapped by constant name to the API enum.
 */
package com.norretra.classes;

import com.norretra.classes.api.IWarriorProfile;

import java.util.UUID;

public class WarriorProfileAdapter implements IWarriorProfile {
    private final PlayerClassProfile profile;

    public WarriorProfileAdapter(PlayerClassProfile profile) {
        this.profile = profile;
    }

    /**
     * valueOf needs the API enum to have a constant with the same name, or it throws
     * IllegalArgumentException; a null class, meaning none chosen, stays null.
     */
    public static com.norretra.classes.api.WarriorClass toApiClass(WarriorClass privateClass) {
        if (privateClass == null) return null;
        return com.norretra.classes.api.WarriorClass.valueOf(privateClass.name());
    }

    @Override
    public UUID getPlayerUUID() {
        return profile.getUuid();
    }

    @Override
    public com.norretra.classes.api.WarriorClass getCurrentClass() {
        return toApiClass(profile.getCurrentClass());
    }

    @Override
    public int getTier() {
        return profile.getTier();
    }

    @Override
    public int getGrade() {
        // The API calls it grade, read from the profile's current grade.
        return profile.getCurrentGrade();
    }

    @Override
    public int getXp() {
        return profile.getXp();
    }

    @Override
    public int getEliteMobKills() {
        return profile.getEliteMobKills();
    }

    @Override
    public int getDungeonsCompleted() {
        return profile.getDungeonsCompleted();
    }

    @Override
    public boolean hasBossTrophy() {
        return profile.hasBossTrophy();
    }
}
