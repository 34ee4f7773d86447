/*
 * Derives combat levels for players and mobs and turns level gaps and weapon expertise into combat
 * modifiers: chance rolls for glancing blows by a player against a higher-level target and for
 * crushing blows by a non-player against a much lower-level player, a damage multiplier, softened
 * damage for partly charged swings, and a shortened cooldown. The blow chances and the expertise
 * gain settings are read from the plugin config on each call, with defaults given in code.
 * Expertise grows only through tryGainExpertise, which is rate-limited per player through a static
 * timestamp map and saves the profile on each gain; the other expertise methods only read the
 * expertise-to-cap ratio.
 */
package com.norretra.classes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class WeaponMechanicsManager {
    /**
     * Case-insensitive; matches "lvl", "level", "nv" or "nivel", an optional dot, optional spaces,
     * then the digits in group 1. For example "Zombie Lvl.12" gives 12.
     */
    private static final Pattern LEVEL_PATTERN = Pattern.compile("(?i)(?:lvl|level|nv|nivel)\\.?\\s*(\\d+)");
    /**
     * Per-player time of the last expertise gain in milliseconds; a concurrent map so it can be
     * read and written from more than one thread.
     */
    private static final Map<UUID, Long> lastExpertiseGainTime = new ConcurrentHashMap<>();

    /**
     * A null material gives false; otherwise shields, swords, axes and the mace count. Pickaxes
     * fail the "_AXE" test, because a K comes before AXE.
     */
    public static boolean isMeleeWeapon(Material material) {
        if (material == null) return false;
        if (material == Material.SHIELD) return true;
        String name = material.name();
        return name.endsWith("_SWORD") ||
               name.endsWith("_AXE") ||
               name.equals("MACE");
    }

    /**
     * A player who has a class gets tier times 10, e.g. Tier 2 gives 20; other players use their
     * vanilla XP level with a floor of 1. Mobs take the number in their custom name, and anything
     * unnamed or unmatched is level 1.
     */
    public static int getEntityLevel(LivingEntity entity) {
        if (entity == null) return 1;
        if (entity instanceof Player) {
            Player p = (Player) entity;
            PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(p.getUniqueId());
            if (profile != null && profile.getCurrentClass() != null) {
                return Math.max(1, profile.getTier() * 10); // Los jugadores con clase usan su Tier.
            }
            return Math.max(1, p.getLevel());
        }

        String customName = entity.getCustomName();
        if (customName != null && !customName.isEmpty()) {
            String stripped = ChatColor.stripColor(customName);
            Matcher matcher = LEVEL_PATTERN.matcher(stripped);
            if (matcher.find()) {
                // A digit run too long for an int throws here and falls back to 1.
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        }
        return 1;
    }

    /**
     * Only a target above the attacker can cause a glancing blow. Example: a Tier 1 player (level
     * 10) against "Lvl 12" has a gap of 2, giving the default 25% chance.
     */
    public static boolean checkGlancingBlow(Player attacker, LivingEntity target) {
        int attackerLvl = getEntityLevel(attacker);
        int targetLvl = getEntityLevel(target);
        int diff = targetLvl - attackerLvl;

        if (diff <= 0) return false;

        int chance;
        if (diff == 1) {
            chance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.glancing-blow.chance-diff-1", 10);
        } else if (diff == 2) {
            chance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.glancing-blow.chance-diff-2", 25);
        } else if (diff == 3) {
            chance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.glancing-blow.chance-diff-3", 40);
        } else {
            chance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.glancing-blow.chance-diff-4-plus", 55);
        }

        // nextInt(100) gives 0..99, so the chance works as a percentage: 0 never triggers and 100
        // or more always does.
        return ThreadLocalRandom.current().nextInt(100) < chance;
    }

    /**
     * Player attackers never land a crushing blow, and the attacker must be at least 5 levels
     * above the defender.
     */
    public static boolean checkCrushingBlow(LivingEntity attacker, Player defender) {
        if (attacker instanceof Player) return false;

        int attackerLvl = getEntityLevel(attacker);
        int defenderLvl = getEntityLevel(defender);
        int diff = attackerLvl - defenderLvl;

        if (diff < 5) return false;

        int baseChance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.crushing-blow.base-chance", 5);
        int chancePerLevel = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.crushing-blow.chance-per-level", 3);
        int maxChance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.crushing-blow.max-chance", 40);

        // With the defaults: a gap of 5 gives 5%, 10 gives 5 + 15 = 20%, and 17 would give 41% but
        // is capped at 40%.
        int chance = Math.min(maxChance, baseChance + ((diff - 5) * chancePerLevel));
        return ThreadLocalRandom.current().nextInt(100) < chance;
    }

    /**
     * Scales from 0.8 at zero expertise to 1.6 at the cap, e.g. half the cap gives 1.2; expertise
     * above the cap counts as the cap, and a cap of zero or less gives a neutral 1.0.
     */
    public static double getExpertiseDamageMultiplier(PlayerClassProfile profile) {
        int expertise = profile.getWeaponExpertise();
        int cap = profile.getWeaponExpertiseCap();
        if (cap <= 0) return 1.0;
        double ratio = Math.min(1.0, (double) expertise / cap);
        return 0.8 + (0.8 * ratio);
    }

    /**
     * Checks run in order: melee weapon in the main hand, expertise below the cap, per-player
     * cooldown, then the random roll. Only a successful roll records a timestamp, so the cooldown
     * counts from the last gain, not from the last hit.
     */
    public static void tryGainExpertise(Player player, PlayerClassProfile profile) {
        Material mainHand = player.getInventory().getItemInMainHand().getType();
        if (!isMeleeWeapon(mainHand)) return;

        int currentExpertise = profile.getWeaponExpertise();
        int currentCap = profile.getWeaponExpertiseCap();
        if (currentExpertise >= currentCap) return;

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        int cooldownSeconds = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.expertise.gain-cooldown-seconds", 60);
        
        if (lastExpertiseGainTime.containsKey(uuid)) {
            long lastGain = lastExpertiseGainTime.get(uuid);
            if ((now - lastGain) < (cooldownSeconds * 1000L)) {
                return; // En cooldown por jugador
            }
        }

        // Probabilidad de ganar pericia por hit (ej. 1 en 150)
        int oneInChance = WarriorClasses.getInstance().getConfig().getInt("weapon-mechanics.expertise.gain-one-in-chance", 150);
        // nextInt needs a positive bound, so the configured one-in value must be at least 1; with
        // 150 each eligible hit has a 1 in 150 chance.
        if (ThreadLocalRandom.current().nextInt(oneInChance) == 0) {
            lastExpertiseGainTime.put(uuid, now);
            profile.setWeaponExpertise(currentExpertise + 1);
            // Saved on every single gain, so the new value is persisted without waiting for
            // another save.
            WarriorClasses.getInstance().getProfileManager().saveProfile(profile);
            
            // Sonido suave de maestría
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 1.2f);
            
            // Mostrar en la barra de acción
            player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(ChatColor.translateAlternateColorCodes('&', "&6⚔ ¡Pericia con Armas subió a &e" + (currentExpertise + 1) + "&6/&e" + currentCap + "&6!"))
            );
        }
    }

    /**
     * A fully charged swing returns the damage untouched. Otherwise the damage is taken as already
     * scaled by vanilla charge, divided back out and scaled by the softer multiplier instead.
     */
    public static double applySwingSoftening(Player player, PlayerClassProfile profile, double currentDamage) {
        float cooldown = player.getAttackCooldown(); // 0.0 a 1.0
        if (cooldown >= 1.0f) return currentDamage; // El jugador atacó a plena potencia, no hay castigo.

        int expertise = profile.getWeaponExpertise();
        int cap = profile.getWeaponExpertiseCap();
        if (cap <= 0) return currentDamage;

        // Factor Vanilla: el daño reducido vanilla es charge = 0.2 + cooldown^2 * 0.8
        double vanillaCharge = 0.2 + (cooldown * cooldown * 0.8);
        
        // Capped at 1.0 so expertise over the cap gives no extra recovery.
        double expertiseRatio = Math.min(1.0, (double) expertise / cap);
        
        // Con pericia máxima se recupera la mitad de lo que falta hasta el daño completo.
        double softMultiplier = vanillaCharge + (1.0 - vanillaCharge) * (expertiseRatio * 0.5);
        
        // Example: cooldown 0.5 gives a vanilla charge of 0.4; at full expertise the soft
        // multiplier is 0.4 + 0.6 * 0.5 = 0.7, so damage is multiplied by 0.7 / 0.4 = 1.75. At
        // zero expertise the factor is 1. The max guards the division, as the charge here never
        // falls below 0.2.
        return currentDamage * (softMultiplier / Math.max(0.2, vanillaCharge));
    }

    /**
     * A null profile, zero expertise or a cap of zero or less keeps the base cooldown unchanged.
     */
    public static int calculateDynamicCooldown(PlayerClassProfile profile, int baseCooldown) {
        if (profile == null) return baseCooldown;
        int expertise = profile.getWeaponExpertise();
        int cap = profile.getWeaponExpertiseCap();
        if (cap <= 0 || expertise <= 0) return baseCooldown;

        double ratio = Math.min(1.0, (double) expertise / cap);
        // Máxima reducción de cooldown de hasta el 40% de lo normal
        int minCooldown = (int) Math.max(1, Math.round(baseCooldown * 0.6));
        int reducible = baseCooldown - minCooldown;

        // Example: base 20 gives a minimum of 12 and 8 reducible; at half the cap that is 20 - 4 =
        // 16, and at the cap 12. The result is never below 1.
        return (int) Math.max(1, Math.round(baseCooldown - (ratio * reducible)));
    }
}
