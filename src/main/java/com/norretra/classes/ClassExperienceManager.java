/*
 * Grants class experience and weapon expertise when a player kills an entity, and keeps the
 * per-player timestamps that some role bonuses depend on. The static record methods stamp shield
 * blocks and ally heals into two concurrent maps, and the death handler reads them through
 * checkRoleBonus. A kill is credited to the direct killer or, failing that, to the player behind
 * the victim's bleed. The XP is scaled by the role multiplier, added to the profile, converted
 * into expertise points, saved, and shown on the action bar. Quitting removes the player's
 * timestamps.
 */
package com.norretra.classes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class ClassExperienceManager implements Listener {

    /**
     * Last shield-block time in epoch milliseconds per player, written by recordShieldBlock and
     * read only by the Bastion branch of checkRoleBonus.
     */
    private static final Map<UUID, Long> lastShieldBlockTimes = new ConcurrentHashMap<>();
    /**
     * Last ally-heal time per healer; ClericHeals.applyHeal records it only when the target is
     * someone other than the healer.
     */
    private static final Map<UUID, Long> lastAllyHealTimes = new ConcurrentHashMap<>();

    /**
     * Overwrites any earlier time, so only the most recent block counts toward the 10-second
     * window.
     */
    public static void recordShieldBlock(UUID playerUuid) {
        lastShieldBlockTimes.put(playerUuid, System.currentTimeMillis());
    }

    public static void recordAllyHeal(UUID healerUuid) {
        lastAllyHealTimes.put(healerUuid, System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Timestamps are dropped so a player who rejoins starts with no open role-bonus window;
        // the skill rotation manager is told to clear the same player.
        lastShieldBlockTimes.remove(uuid);
        lastAllyHealTimes.remove(uuid);
        WarriorClasses.getInstance().getSkillRotationManager().clearPlayer(uuid);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Player killer = victim.getKiller();

        // Si no hay killer directo, atribuir la muerte al origen del sangrado
        if (killer == null) {
            // The victim's UUID is looked up as a bleed source; Bukkit.getPlayer returns null for
            // an offline player, so a bleed kill whose source has logged off grants no XP.
            UUID bleedSourceId = WarriorClasses.getInstance().getStatusEffectManager().getBleedSource(victim.getUniqueId());
            if (bleedSourceId != null) {
                killer = Bukkit.getPlayer(bleedSourceId);
            }
        }

        if (killer == null) {
            return;
        }

        ProfileManager profileManager = WarriorClasses.getInstance().getProfileManager();
        PlayerClassProfile profile = profileManager.getProfile(killer.getUniqueId());
        WarriorClass currentClass = profile.getCurrentClass();

        // Players without a class earn nothing, and their profile is not saved.
        if (currentClass == null) {
            return;
        }

        WarriorClasses plugin = WarriorClasses.getInstance();
        boolean isPvP = victim instanceof Player;
        // Any non-empty custom name counts as boss or elite, including name-tagged mobs; a player
        // victim takes the PvP value first, so the elite branch never applies to players.
        boolean isBossOrElite = victim.getCustomName() != null && !victim.getCustomName().isEmpty();

        // 1. Cálculo de XP base
        int baseExp = plugin.getConfig().getInt("experience.base-kill-exp", 10);
        if (isPvP) {
            baseExp = plugin.getConfig().getInt("experience.pvp-kill-exp", 25);
        } else if (isBossOrElite) {
            baseExp = plugin.getConfig().getInt("experience.elite-kill-exp", 30);
        }

        // 2. Comprobar si se cumple el Bonus de Rol (20%)
        boolean roleBonusMet = checkRoleBonus(killer, victim, currentClass, isPvP);
        double configMultiplier = plugin.getConfig().getDouble("experience.role-bonus-multiplier", 1.2);
        double bonusMultiplier = roleBonusMet ? configMultiplier : 1.0;
        // With the defaults, a normal kill with the bonus gives round(10 * 1.2) = 12 and a PvP
        // kill with the bonus gives round(25 * 1.2) = 30.
        int totalExpGained = (int) Math.round(baseExp * bonusMultiplier);

        // 3. Sumar XP y comprobar ganancia de Pericia (Expertise)
        int oldExp = profile.getXp();
        int newExp = oldExp + totalExpGained;
        profile.setXp(newExp);

        int expPerExpertise = plugin.getConfig().getInt("experience.exp-per-expertise-point", 50);
        int oldExpertise = profile.getWeaponExpertise();
        int maxExpertise = profile.getWeaponExpertiseCap();

        boolean gainedExpertise = false;
        if (expPerExpertise > 0) {
            // Points come from how many multiples of expPerExpertise the XP total crosses: with 50
            // per point, going from 45 to 57 XP gives 57/50 - 45/50 = 1 - 0 = 1 point. A zero or
            // negative setting skips this block, so there is no division by zero.
            int oldPointsFromExp = oldExp / expPerExpertise;
            int newPointsFromExp = newExp / expPerExpertise;
            int pointsEarned = newPointsFromExp - oldPointsFromExp;

            if (pointsEarned > 0 && oldExpertise < maxExpertise) {
                // Capped at the profile's expertise cap, so 4 of 5 plus 2 earned becomes 5. At the
                // cap nothing changes and gainedExpertise stays false, but the XP is still kept.
                int newExpertise = Math.min(maxExpertise, oldExpertise + pointsEarned);
                if (newExpertise > oldExpertise) {
                    profile.setWeaponExpertise(newExpertise);
                    gainedExpertise = true;
                }
            }
        }

        // 4. Guardar perfil
        profileManager.saveProfile(profile);

        // 5. Enviar mensajes en ActionBar
        sendExpActionBar(killer, currentClass, totalExpGained, roleBonusMet, gainedExpertise, profile);
    }

    /**
     * Returns whether the killer met their class's role condition when the kill is processed; each
     * case reads a recorded timestamp, the killer's current state or the victim, and any class not
     * listed returns false.
     */
    private boolean checkRoleBonus(Player killer, LivingEntity victim, WarriorClass currentClass, boolean isPvP) {
        long now = System.currentTimeMillis();

        switch (currentClass) {
            case BASTION:
                Long lastBlock = lastShieldBlockTimes.get(killer.getUniqueId());
                // The window is inclusive: a block exactly 10000 ms before the kill still counts.
                return lastBlock != null && (now - lastBlock) <= 10000; // 10 segundos

            case BARBARIAN:
                ItemStack weapon = killer.getInventory().getItemInMainHand();
                // Matches by material name suffix, so any axe material qualifies; an empty hand
                // reads as AIR and fails.
                return weapon.getType().name().endsWith("_AXE");

            case ASSASSIN:
                // Every PvP kill grants the Assassin bonus; for mobs the killer must be sneaking
                // or invisible at that moment.
                if (isPvP) return true;
                boolean isSneaking = killer.isSneaking();
                boolean isInvisible = killer.hasPotionEffect(PotionEffectType.INVISIBILITY);
                return isSneaking || isInvisible;

            case SORCERER:
                // Depends on the victim still carrying this metadata key when it dies.
                return victim.hasMetadata("warriorclasses_magic_damage");

            case CLERIC:
                Long lastHeal = lastAllyHealTimes.get(killer.getUniqueId());
                boolean recentlyHealed = lastHeal != null && (now - lastHeal) <= 15000; // 15 segundos
                boolean isUndead = isUndeadEntity(victim.getType());
                return recentlyHealed || isUndead;
        }

        return false;
    }

    /**
     * Fixed list of undead mob types; any type not listed returns false.
     */
    private boolean isUndeadEntity(EntityType type) {
        switch (type) {
            case ZOMBIE:
            case ZOMBIE_VILLAGER:
            case HUSK:
            case DROWNED:
            case SKELETON:
            case WITHER_SKELETON:
            case STRAY:
            case PHANTOM:
            case ZOMBIFIED_PIGLIN:
            case ZOGLIN:
            case WITHER:
            case SKELETON_HORSE:
            case ZOMBIE_HORSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds one action-bar line: the gold XP amount and class name, then the role tag and the
     * expertise part only when they apply; the pickup sound plays only when expertise rose.
     */
    private void sendExpActionBar(Player player, WarriorClass currentClass, int expGained, boolean roleBonus, boolean gainedExpertise, PlayerClassProfile profile) {
        StringBuilder sb = new StringBuilder();
        sb.append(ChatColor.GOLD).append("+").append(expGained).append(" XP de ").append(currentClass.name());

        if (roleBonus) {
            sb.append(ChatColor.YELLOW).append(" (+20% Rol)");
        }

        if (gainedExpertise) {
            sb.append(ChatColor.GREEN).append(" | +1 Pericia (")
                    .append(profile.getWeaponExpertise()).append("/")
                    .append(profile.getWeaponExpertiseCap()).append(")");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.4f);
        }

        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(sb.toString()));
    }
}
