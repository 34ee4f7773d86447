/*
 * Bukkit event carrying a player and the class before and after a change, as the API enum; it does
 * not implement Cancellable, so listeners can react to a change but not stop it.
 */
package com.norretra.classes.api.events;

import com.norretra.classes.api.WarriorClass;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Se dispara al elegir o liberar una clase; una clase null significa "sin clase". */
public class WarriorClassChangeEvent extends Event {

    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must both
     * return this one shared list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final WarriorClass oldClass;
    private final WarriorClass newClass;

    public WarriorClassChangeEvent(Player player, WarriorClass oldClass, WarriorClass newClass) {
        this.player = player;
        this.oldClass = oldClass;
        this.newClass = newClass;
    }

    public Player getPlayer() { return player; }
    public WarriorClass getOldClass() { return oldClass; }
    public WarriorClass getNewClass() { return newClass; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
