/*
 * Implements the Bastion's disarm. A short ray picks the living entity in front of the player,
 * which takes configured damage and gets Weakness II and Slowness I. If the target is a player,
 * their main-hand item type goes on cooldown and the item is moved into the first empty
 * main-inventory slot. A raised shield also goes on cooldown. Effects and a message follow on
 * success with true; no target gives a message and false.
 */
package com.norretra.classes;

import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class DisarmSkill implements Skill {

    @Override
    public String getId() {
        return "disarm";
    }

    @Override
    public int getCooldownSeconds() {
        return WarriorClasses.getInstance().getConfig().getInt("skills.bastion.disarm.cooldown", 16);
    }

    @Override
    public WarriorClass getRequiredClass() {
        return WarriorClass.BASTION;
    }

    @Override
    public boolean execute(Player player) {
        Location eyeLoc = player.getEyeLocation();
        Vector dir = eyeLoc.getDirection();

        Predicate<Entity> filter = e -> e instanceof LivingEntity && !e.getUniqueId().equals(player.getUniqueId());
        // Reach is fixed at 4 blocks rather than read from config; ray size 0.6 widens entity
        // boxes, and blocks still stop the ray.
        RayTraceResult hit = player.getWorld().rayTrace(eyeLoc, dir, 4.0, FluidCollisionMode.NEVER, true, 0.6, filter);

        if (hit == null || hit.getHitEntity() == null || !(hit.getHitEntity() instanceof LivingEntity target)) {
            WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.disarm.no-target");
            return false;
        }

        double damage = WarriorClasses.getInstance().getConfig().getDouble("skills.bastion.disarm.damage", 2.0);
        // The duration is already in ticks, so the default 60 is three seconds, reused for both
        // potion effects and both item cooldowns.
        int durationTicks = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.disarm.duration-ticks", 60);

        // Here the flag goes on the attacker, not the target, and the finally block removes it
        // once damage() returns or throws.
        player.setMetadata("warriorclasses_skill_hit", new FixedMetadataValue(WarriorClasses.getInstance(), true));
        try {
            target.damage(damage, player);
        } finally {
            player.removeMetadata("warriorclasses_skill_hit", WarriorClasses.getInstance());
        }

        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, durationTicks, 1, false, true, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, durationTicks, 0, false, true, true));

        if (target instanceof Player targetPlayer) {
            ItemStack mainHand = targetPlayer.getInventory().getItemInMainHand();
            if (mainHand != null && mainHand.getType() != Material.AIR) {
                // The cooldown applies per material, so every item of that type the player holds
                // is blocked, not just this stack.
                targetPlayer.setCooldown(mainHand.getType(), durationTicks);
                
                // Mover el ítem al inventario sin destruirlo
                int emptySlot = -1;
                // Slots 9 to 35 are the main storage rows above the hotbar, and the loop stops at
                // the first empty one.
                for (int slot = 9; slot <= 35 && emptySlot == -1; slot++) {
                    ItemStack stored = targetPlayer.getInventory().getItem(slot);
                    if (stored == null || stored.getType() == Material.AIR) emptySlot = slot;
                }
                // If storage is full the item stays in hand, though its cooldown still applies.
                if (emptySlot != -1 && emptySlot >= 9 && emptySlot <= 35) { // Inventario principal (fila 2-4)
                    targetPlayer.getInventory().setItem(emptySlot, mainHand.clone());
                    targetPlayer.getInventory().setItemInMainHand(null);
                }
            }

            // isBlocking is checked after the damage, so only a shield still raised at this point
            // goes on cooldown.
            if (targetPlayer.isBlocking()) {
                targetPlayer.setCooldown(Material.SHIELD, durationTicks);
                targetPlayer.playSound(targetPlayer.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 0.8f);
            }

            WarriorClasses.getInstance().getMessageManager().send(targetPlayer, "skills.bastion.disarm.target-disarmed", "%player%", player.getName());
        }

        // VFX y SFX
        Location hitLoc = target.getLocation().add(0, 1.0, 0);
        player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, hitLoc, 2);
        player.getWorld().spawnParticle(Particle.CRIT, hitLoc, 10, 0.2, 0.2, 0.2, 0.1);
        player.getWorld().playSound(hitLoc, Sound.ENTITY_ITEM_BREAK, 1.0f, 0.9f);
        player.getWorld().playSound(hitLoc, Sound.ITEM_ARMOR_EQUIP_IRON, 1.2f, 1.2f);

        WarriorClasses.getInstance().getMessageManager().send(player, "skills.bastion.disarm.used");
        return true;
    }
}
