// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Entities come back with their chunk (no CreatureSpawnEvent for them). */
public class EntitiesLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final List<Entity> entities;

    public EntitiesLoadEvent(List<Entity> entities) {
        this.entities = entities;
    }

    public List<Entity> getEntities() { return entities; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
