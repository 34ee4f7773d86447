/*
 * Bukkit event for one Threat gain, holding the amount added and the player's total after it,
 * fixed at construction and not cancellable. In the integration test a first gain of 200 reports a
 * total of 200, and the API then gives eliteMobKills=200 for that player.
 */
package com.norretra.classes.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Se dispara cuando una baja suma Amenaza al perfil del jugador. */
public class WarriorThreatGainEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int gainedThreat;
    private final int totalThreat;

    public WarriorThreatGainEvent(Player player, int gainedThreat, int totalThreat) {
        this.player = player;
        this.gainedThreat = gainedThreat;
        this.totalThreat = totalThreat;
    }

    public Player getPlayer() { return player; }
    public int getGainedThreat() { return gainedThreat; }
    public int getTotalThreat() { return totalThreat; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
