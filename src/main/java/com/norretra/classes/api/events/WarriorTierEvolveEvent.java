/*
 * Bukkit event for a tier step, carrying the player, the class and the tier before and after. The
 * tests see it for 1 to 2 and 2 to 3, and see no event when a player already at tier 3 runs /class
 * evolve again. Like the other events it cannot be cancelled.
 */
package com.norretra.classes.api.events;

import com.norretra.classes.api.WarriorClass;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Se dispara cuando un jugador asciende de Tier con /class evolve. */
public class WarriorTierEvolveEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final WarriorClass warriorClass;
    private final int oldTier;
    private final int newTier;

    public WarriorTierEvolveEvent(Player player, WarriorClass warriorClass, int oldTier, int newTier) {
        this.player = player;
        this.warriorClass = warriorClass;
        this.oldTier = oldTier;
        this.newTier = newTier;
    }

    public Player getPlayer() { return player; }
    public WarriorClass getWarriorClass() { return warriorClass; }
    public int getOldTier() { return oldTier; }
    public int getNewTier() { return newTier; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
