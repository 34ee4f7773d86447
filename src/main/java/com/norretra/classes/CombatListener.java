/*
 * Adjusts combat damage for players through two Bukkit damage handlers, one for damage a player
 * receives and one for damage a player deals. When one player hits another, both handlers see the
 * same event: the attack handler runs first at normal priority and adds up skill bonuses, then the
 * damaged handler runs at HIGH and applies defensive reductions and penalties. The two share state
 * through entity metadata, chiefly the unblockable flag the attack handler puts on a target and
 * the damaged handler reads and removes. Skills come from the plugin's skill map by string key,
 * and every tuning value is read from the config on each hit.
 */
package com.norretra.classes;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds no fields of its own, so all state between hits lives in skill objects, player profiles,
 * the cooldown manager and entity metadata.
 */
public class CombatListener implements Listener {
    
    /**
     * Re-reads the config on every call, so a missing "debug" key counts as false and no debug
     * output is sent.
     */
    private boolean isDebug() {
        return WarriorClasses.getInstance().getConfig().getBoolean("debug", false);
    }
    
    /**
     * The console copy strips only section-sign codes written with a digit or lowercase letter
     * (0-9, a-f, k-o, r), so uppercase codes would stay in the log.
     */
    private void sendDebug(Player player, String message) {
        if (isDebug()) {
            player.sendMessage(message);
            // También loguear en consola (sin códigos de color)
            WarriorClasses.getInstance().getLogger().info("[DEBUG] " + player.getName() + ": " + message.replaceAll("§[0-9a-fk-or]", ""));
        }
    }

    // HIGH: runs after onPlayerAttack, which marks unblockable hits and boosts the damage first.
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamaged(EntityDamageEvent event) {
        // Only players are handled here; damage to any other entity passes through unchanged.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        // The profile is used below without a null check, so the profile manager must hold a
        // profile for every player who can take damage.
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        
        // Comprobar si el daño es mágico (ignorar mitigaciones físicas)
        boolean isMagic = player.hasMetadata("warriorclasses_magic_damage");
        // Set by onPlayerAttack when a Shadow Step hit lands on a player; it blocks Expert Block
        // and retaliation arming, but Shield Wall still reduces the hit.
        boolean isUnblockable = player.hasMetadata("warriorclasses_unblockable");
        
        // SHIELD_WALL
        ShieldWallSkill shieldWall = (ShieldWallSkill) WarriorClasses.getInstance().getSkills().get("shield-wall");
        // Example: 10 damage with a 50 percent Shield Wall becomes 10 × 0.5 = 5 before any later
        // step.
        if (!isMagic && shieldWall != null && shieldWall.isActive(player.getUniqueId())) {
            double originalDamage = event.getDamage();
            int percent = shieldWall.getDamageReductionPercent();
            applyReduction(event, percent);
            double newDamage = event.getDamage();
            sendDebug(player, "§8[§eDEBUG§8] §7Muro de Escudo: §c" + String.format("%.1f", originalDamage) + " §7-> §a" + String.format("%.1f", newDamage) + " §7(-" + percent + "%)");
        }
        // Pasiva del Bastión: Bloqueo Experto
        else if (!isMagic && !isUnblockable && shieldWall != null) {
            tryExpertBlock(event, player, shieldWall);
        }
        
        // Armado de Golpe de Retaliación al bloquear con escudo
        if (!isMagic && !isUnblockable && player.isBlocking()) {
            if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                // The block is recorded for experience whatever the player's class; only arming
                // below is limited to Bastions.
                ClassExperienceManager.recordShieldBlock(player.getUniqueId());
                
                // The skill must be both the current class's and among the prepared skills;
                // otherwise the block only counts toward experience.
                if (profile.getCurrentClass() == WarriorClass.BASTION && profile.getPreparedSkills().contains("retaliation-strike")) {
                    RetaliationStrikeSkill retaliation = (RetaliationStrikeSkill) WarriorClasses.getInstance().getSkills().get("retaliation-strike");
                    if (retaliation != null) {
                        retaliation.arm(player.getUniqueId());
                        sendDebug(player, "§8[§eDEBUG§8] §e¡Golpe de Retaliación ARMADO! §7Tenés 5s para activar /skill retaliation-strike");
                    }
                }
            }
        }
        
        // Consumir estado Inatajable si lo tenía
        if (isUnblockable) {
            // Removed after the blocking checks so the flag covers only this one hit; left in
            // place, it would keep disabling Expert Block and arming on later hits.
            player.removeMetadata("warriorclasses_unblockable", WarriorClasses.getInstance());
        }
        
        // FRENZY PENALTY (penalización por recibir daño en Frenesí)
        if (profile.getCurrentClass() == WarriorClass.BARBARIAN) {
            FrenzySkill frenzy = (FrenzySkill) WarriorClasses.getInstance().getSkills().get("frenzy");
            if (frenzy != null && frenzy.isActive(player.getUniqueId())) {
                double originalDamage = event.getDamage();
                int resistancePenalty = frenzy.getResistancePenaltyPercent();
                // Example: a 20 percent penalty turns 10 damage into 10 × 1.2 = 12.
                event.setDamage(event.getDamage() * (1 + (resistancePenalty / 100.0)));
                double newDamage = event.getDamage();
                sendDebug(player, "§8[§eDEBUG§8] §cFrenesí (penalización): §e" + String.format("%.1f", originalDamage) + " §7-> §c" + String.format("%.1f", newDamage) + " §7(+" + resistancePenalty + "%)");
            }
            
            // Piel de Piedra (Bárbaro Pasivo) - Reducción de daño por vida perdida
            tryStonehide(event, player);
        }
        // Resetear hits de viento (Mago) al recibir daño
        if (profile.getCurrentClass() == WarriorClass.SORCERER) {
            // Runs for every damage cause, magic included, so any hit taken resets the sorcerer's
            // counter.
            ProjectileListener.resetHits(player.getUniqueId());
        }
        
        // CRUSHING BLOW (daño x1.5 al recibir golpe)
        if (!isMagic && event instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent e = (EntityDamageByEntityEvent) event;
            if (e.getDamager() instanceof LivingEntity) {
                LivingEntity attacker = (LivingEntity) e.getDamager();
                // The attacker can be any living entity, mob or player, and the check itself lives
                // in the weapon mechanics manager.
                if (WeaponMechanicsManager.checkCrushingBlow(attacker, player)) {
                    double originalDamage = event.getDamage();
                    // Example: 8 incoming damage becomes 12.
                    event.setDamage(originalDamage * 1.5);
                    
                    // Efecto visual/sonoro
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.2f, 0.8f);
                    player.getWorld().spawnParticle(Particle.EXPLOSION, player.getLocation().add(0, 1, 0), 1);
                    
                    sendDebug(player, "§8[§eDEBUG§8] §c¡CRUSHING BLOW RECIBIDO! §7Daño: §e" + String.format("%.1f", originalDamage) + " §7-> §c" + String.format("%.1f", event.getDamage()) + " §7(+50%)");
                }
            }
        }
    }

    /**
     * Reduces a hit by chance for Bastions holding a shield in either hand; actively blocking is
     * not required, only carrying the shield.
     */
    private void tryExpertBlock(EntityDamageEvent event, Player player, ShieldWallSkill shieldWall) {
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile.getCurrentClass() != WarriorClass.BASTION) return;
        
        // ¿Tiene escudo en mano?
        boolean hasShield = player.getInventory().getItemInMainHand().getType() == Material.SHIELD || 
                            player.getInventory().getItemInOffHand().getType() == Material.SHIELD;
        if (!hasShield) return;
        
        // Posibilidad de activación (ej. 12%)
        int chance = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.expert-block.chance", 12);
        // nextInt(100) gives 0 to 99, so a chance of 12 passes on 12 of the 100 values; 0 never
        // triggers and 100 or more always does.
        if (ThreadLocalRandom.current().nextInt(100) >= chance) return;
        
        // Activar Bloqueo Experto (e.g., reduce 40% el daño)
        int dmgRed = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.expert-block.damage-reduction", 40);
        double originalDamage = event.getDamage();
        // Example: with the default 40 percent, 10 damage becomes 6.
        applyReduction(event, dmgRed);
        double newDamage = event.getDamage();
        
        // Reducir cooldown de Muro de Escudo (e.g., 2 segundos)
        int cdRefund = WarriorClasses.getInstance().getConfig().getInt("skills.bastion.expert-block.cooldown-refund", 2);
        // The configured refund goes to the cooldown manager under Shield Wall's id, so Expert
        // Block shortens that skill's cooldown, not its own.
        WarriorClasses.getInstance().getCooldownManager().reduceCooldown(player.getUniqueId(), shieldWall.getId(), cdRefund);
        
        sendDebug(player, "§8[§eDEBUG§8] §a¡PASIVA BLOQUEO EXPERTO! §7Daño: §c" + String.format("%.1f", originalDamage) + " §7-> §a" + String.format("%.1f", newDamage) + " §7(-" + dmgRed + "% daño, -" + cdRefund + "s cooldown Muro de Escudo)");
    }
    
    /**
     * Reduces damage for Barbarians in steps of 10 percent of health already lost, using health
     * from before this hit lands.
     */
    private void tryStonehide(EntityDamageEvent event, Player player) {
        double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        double currentHealth = player.getHealth();
        // Example: max health 20 and current health 11 gives (20 − 11) / 20 × 100 = 45 percent
        // lost.
        double lostPercent = ((maxHealth - currentHealth) / maxHealth) * 100;
        
        int reductionPer10 = WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.stonehide.reduction-per-10-percent", 3);
        int maxReduction = WarriorClasses.getInstance().getConfig().getInt("skills.barbarian.stonehide.max-reduction", 15);
        
        // The cast truncates, so 45 percent lost gives 4 full steps; with the defaults that is 4 ×
        // 3 = 12 percent, and the 15 percent cap is reached at 50 percent lost.
        int multiples = (int) (lostPercent / 10.0);
        int totalReduction = Math.min(multiples * reductionPer10, maxReduction);
        
        // Under 10 percent health lost there are no full steps, so the hit is left unchanged and
        // no debug line is sent.
        if (totalReduction <= 0) return;
        
        double originalDamage = event.getDamage();
        applyReduction(event, totalReduction);
        double newDamage = event.getDamage();
        
        sendDebug(player, "§8[§eDEBUG§8] §a¡PASIVA PIEL DE PIEDRA! §7Daño: §c" + String.format("%.1f", originalDamage) + " §7-> §a" + String.format("%.1f", newDamage) + " §7(-" + totalReduction + "%, vida perdida: " + String.format("%.0f", lostPercent) + "%)");
    }
    
    private void applyReduction(EntityDamageEvent event, int percent) {
        // Turns a whole percent into a factor: 40 gives 10 × (1 − 0.4) = 6, and 100 brings damage
        // to 0.
        double reduction = percent / 100.0;
        event.setDamage(event.getDamage() * (1 - reduction));
    }

    // A hit already cancelled (for example by a no-PvP area) deals no damage, so it gains and consumes nothing.
    @EventHandler(ignoreCancelled = true)
    public void onPlayerAttack(EntityDamageByEntityEvent event) {
        // With ranged attacks Bukkit reports the projectile as the damager, so only direct hits
        // from a player reach the code below.
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        // AoE hits and skill hits are marked on the attacker; both count as skill hits, which skip
        // weapon expertise, every empowered consume and swing softening.
        boolean isAoEHit = player.hasMetadata("warriorclasses_aoe_hit");
        // Magic damage is read from the target, the same flag onPlayerDamaged reads on a player
        // victim.
        boolean isMagicDamage = event.getEntity().hasMetadata("warriorclasses_magic_damage");
        boolean isSkillHit = isAoEHit || player.hasMetadata("warriorclasses_skill_hit");
        
        // === SISTEMA ADITIVO DE MULTIPLICADORES ===
        // Todos los bonos se SUMAN al daño BASE, luego aplicar swing softening, luego cap duro
        double baseDamage = event.getDamage();
        double totalBonuses = 0.0; // Suma de todos los multiplicadores (1.0 = +100%)
        
        // ========== PERICIA CON ARMAS ==========
        // Ganar expertise al golpear con arma melee + aplicar bonus por expertise
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Expertise is gained before the multiplier is read, so a gain from this very hit already
        // counts toward its bonus.
        if (!isMagicDamage && !isSkillHit && WeaponMechanicsManager.isMeleeWeapon(hand.getType())) {
            WeaponMechanicsManager.tryGainExpertise(player, profile);
            double expMult = WeaponMechanicsManager.getExpertiseDamageMultiplier(profile);
            double expBonus = expMult - 1.0;
            totalBonuses += expBonus;
            sendDebug(player, "§8[§eDEBUG§8] §6Pericia con Armas: §7Bono: §e" + String.format("%+.0f%%", expBonus * 100) + " §7(" + profile.getWeaponExpertise() + "/" + profile.getWeaponExpertiseCap() + ")");
        }
        
        // Bandera para asegurar que sólo 1 skill potenciada (Empowered) consuma su estado por cada evento
        boolean consumedEmpoweredThisEvent = false;

        // GOLPE DE RETALIACION (bono de daño en el siguiente melee tras bloquear armado)
        RetaliationStrikeSkill retaliation = (RetaliationStrikeSkill) WarriorClasses.getInstance().getSkills().get("retaliation-strike");
        // The checks run in a fixed priority: Retaliation, Crushing, Bleeding Strike, Bleed Cut,
        // Shadow Step, Backstab, then Silent Reaper. The first empowered one consumes the flag, and
        // the rest stay empowered for a later hit.
        if (!consumedEmpoweredThisEvent && !isSkillHit && retaliation != null && retaliation.isEmpowered(player.getUniqueId())) {
            // The bonus is the skill multiplier minus one, so a multiplier of 1.5 adds 0.5 to the
            // running total.
            consumedEmpoweredThisEvent = true;
            double bonus = retaliation.getDamageMultiplier() - 1.0;
            totalBonuses += bonus;
            retaliation.consumeEmpowered(player.getUniqueId());
            sendDebug(player, "§8[§eDEBUG§8] §c¡GOLPE DE RETALIACIÓN CONECTADO! §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
        }

        // CRUSHING BLOW (bono de daño con hacha tras usar el skill)
        CrushingBlowSkill crushing = (CrushingBlowSkill) WarriorClasses.getInstance().getSkills().get("crushing-blow");
        // The empowered state is spent even when the main hand holds no axe; that hit then gets
        // neither the bonus nor the slowness.
        if (!consumedEmpoweredThisEvent && !isSkillHit && crushing != null && crushing.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            crushing.consumeEmpowered(player.getUniqueId());
            Material mainHand = player.getInventory().getItemInMainHand().getType();
            if (CrushingBlowSkill.isAxe(mainHand)) {
                double bonus = crushing.getDamageMultiplier() - 1.0;
                totalBonuses += bonus;
                
                // Aplicar ralentización tras el golpe
                if (event.getEntity() instanceof LivingEntity) {
                    LivingEntity target = (LivingEntity) event.getEntity();
                    int slownessSeconds = crushing.getSlownessSeconds();
                    // Durations are in ticks at 20 per second, so 3 seconds gives 60 ticks;
                    // amplifier 1 is the second level of Slowness.
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slownessSeconds * 20, 1));
                }
                sendDebug(player, "§8[§eDEBUG§8] §c¡GOLPE APLASTANTE CONECTADO! §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
            }
        }

        // HACHAZO SANGRANTE (aplica stacks de Sangrado si golpea con hacha)
        BleedingStrikeSkill bleedingStrike = (BleedingStrikeSkill) WarriorClasses.getInstance().getSkills().get("bleeding-strike");
        // Adds no damage bonus, only bleed stacks, and the empowered state is spent even when
        // there is no axe or the target is not living.
        if (!consumedEmpoweredThisEvent && !isSkillHit && bleedingStrike != null && bleedingStrike.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            bleedingStrike.consumeEmpowered(player.getUniqueId());
            Material mainHand = player.getInventory().getItemInMainHand().getType();
            if (CrushingBlowSkill.isAxe(mainHand) && event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                int stacks = bleedingStrike.getBleedStacks();
                int duration = bleedingStrike.getBleedDurationSeconds();
                WarriorClasses.getInstance().getStatusEffectManager().applyBleed(target, player, stacks, duration);
                sendDebug(player, "§8[§eDEBUG§8] §c¡HACHAZO SANGRANTE CONECTADO! §7Aplicados " + stacks + " stacks de Sangrado por " + duration + "s");
            }
        }

        // CORTE SANGRANTE (aplica stacks de Sangrado)
        BleedCutSkill bleedCut = (BleedCutSkill) WarriorClasses.getInstance().getSkills().get("bleed-cut");
        // Unlike Bleeding Strike this needs no particular weapon, only a living target for the
        // bleed.
        if (!consumedEmpoweredThisEvent && !isSkillHit && bleedCut != null && bleedCut.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            bleedCut.consumeEmpowered(player.getUniqueId());
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                int stacks = bleedCut.getBleedStacks();
                int duration = bleedCut.getBleedDurationSeconds();
                WarriorClasses.getInstance().getStatusEffectManager().applyBleed(target, player, stacks, duration);
                sendDebug(player, "§8[§eDEBUG§8] §c¡CORTE SANGRANTE CONECTADO! §7Aplicados " + stacks + " stacks de Sangrado por " + duration + "s");
            }
        }

        // SOMBRA VELOZ (bono de daño + golpe inbloqueable)
        ShadowStepSkill shadowStep = (ShadowStepSkill) WarriorClasses.getInstance().getSkills().get("shadow-step");
        // The bonus applies to any target, while the shield break and the unblockable flag below
        // apply only to player targets.
        if (!consumedEmpoweredThisEvent && !isSkillHit && shadowStep != null && shadowStep.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            double bonus = shadowStep.getDamageMultiplier() - 1.0;
            totalBonuses += bonus;
            shadowStep.consumeEmpowered(player.getUniqueId());
            
            // Ignorar escudo (deshabilita escudos de objetivos Jugadores si están bloqueando)
            if (event.getEntity() instanceof Player) {
                Player targetPlayer = (Player) event.getEntity();
                if (targetPlayer.isBlocking()) {
                    // Deshabilita el escudo rival
                    targetPlayer.setCooldown(Material.SHIELD, 60); // 3 segundos
                    targetPlayer.playSound(targetPlayer.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 0.8f);
                    player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 0.8f);
                    sendDebug(player, "§8[§eDEBUG§8] §d¡SOMBRA VELOZ ATRAVESÓ EL ESCUDO! §7(Escudo rival deshabilitado 3s)");
                    sendDebug(targetPlayer, "§8[§eDEBUG§8] §c¡Un Asesino atravesó tu escudo con Sombra Veloz!");
                }
                // Marca el golpe como inbloqueable para el objetivo (solo onPlayerDamaged lo lee y lo quita)
                targetPlayer.setMetadata("warriorclasses_unblockable", new FixedMetadataValue(WarriorClasses.getInstance(), true));
            }
            
            sendDebug(player, "§8[§eDEBUG§8] §d¡SOMBRA VELOZ CONECTADA! §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
        }
        BackstabSkill backstab = (BackstabSkill) WarriorClasses.getInstance().getSkills().get("backstab");
        // The empowered state is spent before the target check, so a hit on a non-living entity
        // uses it up with no bonus.
        if (!consumedEmpoweredThisEvent && !isSkillHit && backstab != null && backstab.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            backstab.consumeEmpowered(player.getUniqueId());
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                boolean stealthBonus = player.hasPotionEffect(PotionEffectType.INVISIBILITY);
                // Atacante mirando en la misma dirección que el objetivo = por la espalda
                Vector direction = target.getLocation().getDirection().normalize();
                Vector toAttacker = player.getLocation().getDirection().normalize();
                // Compares the facing of both entities, not their positions: facing the same way
                // gives a dot of 1 and counts as behind, facing each other gives −1, and the 0.35
                // limit allows an angle of roughly 70 degrees.
                double dot = direction.dot(toAttacker);
                boolean isBehind = dot > 0.35;
                // Invisibility alone is enough for the behind multiplier, wherever the attacker
                // stands.
                double multiplier = (isBehind || stealthBonus) ? backstab.getBehindMultiplier() : backstab.getFrontMultiplier();
                double bonus = multiplier - 1.0;
                totalBonuses += bonus;
                
                if (isBehind || stealthBonus) {
                    target.getWorld().spawnParticle(Particle.CRIT, target.getLocation().add(0, 1, 0), 20, 0.4, 0.4, 0.4, 0.2);
                    player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.2f, 0.85f);
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.2f);
                    sendDebug(player, "§8[§eDEBUG§8] §5¡APUÑALAR CRÍTICO (Por la espalda/Sigilo)! §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
                } else {
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
                    sendDebug(player, "§8[§eDEBUG§8] §7Apuñalar (De frente): §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
                }
            }
        }
        // SEGADOR SILENCIOSO (golpe potenciado mientras dura su sigilo)
        SilentReaperSkill silentReaper = (SilentReaperSkill) WarriorClasses.getInstance().getSkills().get("silent-reaper");
        // Last in the empowered order, so it fires only if none of the six checks above spent the
        // flag on this hit.
        if (!consumedEmpoweredThisEvent && !isSkillHit && silentReaper != null && silentReaper.isEmpowered(player.getUniqueId())) {
            consumedEmpoweredThisEvent = true;
            double bonus = silentReaper.getDamageMultiplier() - 1.0;
            totalBonuses += bonus;
            silentReaper.consumeEmpowered(player.getUniqueId());
            sendDebug(player, "§8[§eDEBUG§8] §5¡SEGADOR SILENCIOSO CONECTADO! §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
        }
        // Frenzy's bonus has no skill-hit or magic filter, so it also raises skill and magic hits.
        if (profile.getCurrentClass() == WarriorClass.BARBARIAN) {
            FrenzySkill frenzy = (FrenzySkill) WarriorClasses.getInstance().getSkills().get("frenzy");
            if (frenzy != null && frenzy.isActive(player.getUniqueId())) {
                double bonus = frenzy.getDamageBonusPercent() / 100.0;
                totalBonuses += bonus;
                sendDebug(player, "§8[§eDEBUG§8] §6Frenesí (bonus): §7Bono: §a+" + String.format("%.0f%%", bonus * 100));
            }
        }
        
        // Predator Instinct also has no skill-hit filter and reads the target's health before this
        // hit lands.
        if (profile.getCurrentClass() == WarriorClass.ASSASSIN) {
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                double healthPercent = (target.getHealth() / maxHealth) * 100;
                
                int highHealthThreshold = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.predator-instinct.high-health-threshold", 80);
                int lowHealthThreshold = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.predator-instinct.low-health-threshold", 30);
                int damageBonus = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.predator-instinct.damage-bonus", 20);
                int speedDuration = WarriorClasses.getInstance().getConfig().getInt("skills.assassin.predator-instinct.speed-duration", 3);
                
                // Example: a target at 16 of 20 health is at 80 percent, meets the default
                // threshold, and adds 0.2 to the total.
                if (healthPercent >= highHealthThreshold) {
                    double bonus = damageBonus / 100.0;
                    totalBonuses += bonus;
                    sendDebug(player, "§8[§eDEBUG§8] §5¡INSTINTO DE PRESA! §7Objetivo con vida alta, bono: §a+" + damageBonus + "%");
                }
                
                // With the default thresholds the speed branch and the damage branch cannot both
                // fire on one hit; speed amplifier 1 is the second level.
                if (healthPercent < lowHealthThreshold) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, speedDuration * 20, 1));
                    sendDebug(player, "§8[§eDEBUG§8] §5¡INSTINTO DE PRESA! §7Objetivo con vida baja: §a+velocidad " + speedDuration + "s");
                }
            }
        }
        
        // === APLICAR TODOS LOS MULTIPLICADORES SUMADOS ===
        double damageAfterBonuses = baseDamage * (1.0 + totalBonuses);
        // Bonuses add up instead of multiplying: base 10 with +10 percent expertise and a 1.5
        // retaliation multiplier gives 10 × 1.6 = 16, not 10 × 1.1 × 1.5 = 16.5.
        event.setDamage(damageAfterBonuses);
        if (totalBonuses != 0.0) {
            sendDebug(player, "§8[§eDEBUG§8] §fTotal bonos: §e" + String.format("%+.0f%%", totalBonuses * 100) + " §7(" + String.format("%.1f", baseDamage) + " §7-> §a" + String.format("%.1f", damageAfterBonuses) + "§7)");
        }
        
        // === SWING SOFTENING (rescate de golpes débiles) ===
        if (!isMagicDamage && !isSkillHit && WeaponMechanicsManager.isMeleeWeapon(hand.getType())) {
            double preSwingDamage = event.getDamage();
            double softened = WeaponMechanicsManager.applySwingSoftening(player, profile, preSwingDamage);
            if (softened > preSwingDamage) {
                event.setDamage(softened);
                sendDebug(player, "§8[§eDEBUG§8] §bSwing Softening: §7Daño rescatado: §c" + String.format("%.1f", preSwingDamage) + " §7-> §a" + String.format("%.1f", softened));
            }
            
            // GLANCING BLOW (solo al atacar)
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity glanceTarget = (LivingEntity) event.getEntity();
                if (!glanceTarget.hasMetadata("warriorclasses_magic_damage")) {
                    // Whether a glance happens is decided by the weapon mechanics manager; this
                    // code only applies its fixed result.
                    if (WeaponMechanicsManager.checkGlancingBlow(player, glanceTarget)) {
                        double preGlance = event.getDamage();
                        // Example: 10 damage is cut to 7.8.
                        event.setDamage(preGlance * 0.78); // -22%
                        
                        glanceTarget.getWorld().playSound(glanceTarget.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 1.2f);
                        glanceTarget.getWorld().spawnParticle(Particle.SMOKE, glanceTarget.getLocation().add(0, 1, 0), 8, 0.2, 0.2, 0.2, 0.05);
                        
                        sendDebug(player, "§8[§eDEBUG§8] §e¡GLANCING BLOW! §7Golpe rozado por diferencia de nivel: §c" + String.format("%.1f", preGlance) + " §7-> §e" + String.format("%.1f", event.getDamage()) + " §7(-22%)");
                    }
                }
            }
        }
        
        // === CAP DURO DE DAÑO ===
        // Colocado al final de todo
        double multiplierCap = WarriorClasses.getInstance().getConfig().getDouble("weapon-mechanics.max-damage-multiplier", 3.5);
        // Example: base 6 with the default cap allows at most 21; a base of 0 gives a cap of 0, so
        // no bonus or softening can raise that hit.
        double maxDamage = baseDamage * multiplierCap;
        if (event.getDamage() > maxDamage) {
            sendDebug(player, "§8[§eDEBUG§8] §4¡TECHO DE DAÑO APLICADO! §7" + String.format("%.1f", event.getDamage()) + " §7-> §c" + String.format("%.1f", maxDamage) + " §7(máx x" + multiplierCap + " sobre daño base)");
            event.setDamage(maxDamage);
        }
    }
}
