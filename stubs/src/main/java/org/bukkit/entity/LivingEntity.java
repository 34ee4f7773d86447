// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Health, attributes, potion effects that run out by ticks, equipment. Damage goes through the
 * damage events; at 0 health the entity dies (a mob leaves the world, a player waits for respawn).
 */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private boolean dead;
    private boolean ai = true;
    private Player killer;
    private EntityEquipment equipment;

    public LivingEntity(EntityType type, Location location) {
        this(type, UUID.randomUUID(), location);
    }

    protected LivingEntity(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
        for (Attribute attribute : Attribute.values()) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    private double maxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    public double getHealth() {
        return Math.min(health, maxHealth());
    }

    /** 0 kills a live entity, with no killer. */
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + ", not " + value);
        }
        if (dead) return;
        health = value;
        if (value <= 0) die(null);
    }

    @Override
    public boolean isDead() { return dead || super.isDead(); }

    public Player getKiller() { return killer; }
    public boolean hasAI() { return ai; }
    public void setAI(boolean value) { ai = value; }
    public double getEyeHeight() { return 1.62; }
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public EntityEquipment getEquipment() {
        if (equipment == null) {
            equipment = new EntityEquipment(this instanceof Player p ? p.getInventory() : null);
        }
        return equipment;
    }

    /** Fires EntityDamageEvent (cause CUSTOM), then takes the event's damage unless cancelled. */
    public void damage(double amount) {
        damage(amount, null);
    }

    /** Fires EntityDamageByEntityEvent (cause ENTITY_ATTACK); a player whose damage kills is the killer. */
    public void damage(double amount, Entity source) {
        if (dead) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || dead) return;
        health = Math.max(0, getHealth() - event.getDamage());
        if (health <= 0) die(source instanceof Player player ? player : null);
    }

    private void die(Player killedBy) {
        dead = true;
        health = 0;
        killer = killedBy;
        effects.clear();
        PluginManager plugins = getServer().getPluginManager();
        if (this instanceof Player player) {
            PlayerInventory inventory = player.getInventory();
            List<ItemStack> drops = new ArrayList<>();
            for (ItemStack item : inventory.getContents()) {
                if (item != null) drops.add(item);
            }
            if (inventory.getItemInOffHand().getType() != Material.AIR) drops.add(inventory.getItemInOffHand());
            plugins.callEvent(new PlayerDeathEvent(player, drops));
            inventory.clear();
        } else {
            plugins.callEvent(new EntityDeathEvent(this, new ArrayList<>()));
            remove();
        }
    }

    /** Back to full health and alive (a player's respawn). */
    protected void revive() {
        dead = false;
        killer = null;
        health = maxHealth();
    }

    /** The vanilla rule: a stronger effect replaces, an equal one is lengthened, a weaker one is refused. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (dead || (old != null && (old.getAmplifier() > effect.getAmplifier()
                || (old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())))) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /** Effects lose a tick each tick and end at 0 (a negative duration lasts). */
    @Override
    public void tick() {
        effects.replaceAll((type, effect) -> effect.getDuration() < 0 ? effect : effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() == 0);
    }

    /** Projectiles fly at the next tick along the view they were launched with; only snowballs here. */
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        if (projectile != Snowball.class) throw new UnsupportedOperationException("Only snowballs fly here");
        Location eye = getEyeLocation();
        Snowball snowball = new Snowball(eye, this, eye.getDirection());
        getWorld().addEntity(snowball);
        return projectile.cast(snowball);
    }
}
