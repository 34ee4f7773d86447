package com.norretra.classes;

import com.norretra.classes.api.events.WarriorThreatGainEvent;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

// ============================================================
// EliteMobsHook
// ------------------------------------------------------------
// Motor de Amenaza (Threat Engine) — completamente autónomo.
// Funciona con CUALQUIER mob (vanilla o custom) que tenga vida
// y daño. NO usa la API de EliteMobs — la amenaza se calcula
// con ThreatCalculator a partir del mob muerto.
//
// Atributos del sistema:
//   - Fatiga anti-farmeo           -> bajas seguidas dentro de la ventana.
//   - Bono y techo diario          -> pool diario por perfil.
//   - "calibration-mode"           -> solo registra y acumula el pool diario.
//   - "max-threat-per-kill"        -> techo plano por mob.
// ============================================================

public class EliteMobsHook implements Listener {

    private final WarriorClasses plugin;
    private final boolean eliteMobsInstalled;

    /**
     * Keyed by killer UUID; both maps are cleared on quit, so a player who rejoins starts with no
     * fatigue streak.
     */
    private final Map<UUID, Long> lastThreatTime = new HashMap<>();
    /**
     * Counts consecutive kills inside the fatigue window; 0 means the first kill in a window,
     * which is not reduced.
     */
    private final Map<UUID, Integer> threatFatigue = new HashMap<>();

    public EliteMobsHook(WarriorClasses plugin) {
        this.plugin = plugin;

        // Se mantiene la detección de EliteMobs para información/diagnóstico,
        // pero NINGÚN lector depende de esto. El Motor de Amenaza es genérico.
        this.eliteMobsInstalled = Bukkit.getPluginManager().getPlugin("EliteMobs") != null;

        if (eliteMobsInstalled) {
            plugin.getLogger().info("EliteMobs detectado. Motor de Amenaza activo (no depende de su API).");
        } else {
            plugin.getLogger().info("EliteMobs no detectado. Motor de Amenaza sigue activo igual (funciona con cualquier mob).");
        }
    }

    /** Indica si EliteMobs está instalado (solo informativo, no afecta el lector). */
    public boolean isEliteMobsInstalled() {
        return eliteMobsInstalled;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        lastThreatTime.remove(uuid);
        threatFatigue.remove(uuid);
    }

    // Se ejecuta en MONITOR para leer el resultado final de la muerte.
    // Cualquier entidad viva es un "impacto válido".
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Player killer = victim.getKiller();

        // Si no hay asesino directo, se atribuye la muerte a quien causó el sangrado
        if (killer == null) {
            UUID bleedSourceId = plugin.getStatusEffectManager().getBleedSource(victim.getUniqueId());
            if (bleedSourceId != null) {
                killer = Bukkit.getPlayer(bleedSourceId);
            }
        }
        if (killer == null) return;

        ProfileManager profileManager = plugin.getProfileManager();
        PlayerClassProfile profile = profileManager.getProfile(killer.getUniqueId());
        if (profile.getCurrentClass() == null) return;

        // No procesar si ya está en el tier máximo
        if (profile.getTier() >= 3) return;

        // ====================================================
        // CALCULAR LA AMENAZA
        // ====================================================
        double maxHp = killer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Killer health as a percentage of max, e.g. 15 of 20 HP gives 75.0; passed to
        // ThreatCalculator.
        double hpPctFinal = (killer.getHealth() / maxHp) * 100.0;

        // 1. Cálculo base
        double rawThreatScore = ThreatCalculator.calculate(victim, killer, 0.0, hpPctFinal);

        // 1.5 Margen por impacto (Límite de Amenaza por muerte)
        double maxThreatPerKill = plugin.getConfig().getDouble("threat-engine.max-threat-per-kill", 50.0);
        // Flat cap per kill: with the default 50, a raw score of 120 counts as 50 here.
        double cappedThreat = Math.min(rawThreatScore, maxThreatPerKill);

        // Kills worth 0.5 or less are dropped before fatigue state is touched, so trivial mobs
        // neither reset nor extend a streak.
        if (cappedThreat <= 0.5) return;

        // 2. Anti-Farmeo / Fatiga de corta duración
        UUID uuid = killer.getUniqueId();
        long now = System.currentTimeMillis();
        long lastKill = lastThreatTime.getOrDefault(uuid, 0L);
        int windowSeconds = plugin.getConfig().getInt("threat-engine.fatigue-window-seconds", 5);
        double fatigueDrop = plugin.getConfig().getDouble("threat-engine.fatigue-multiplier", 0.5);

        int currentStreak = 0;
        // A kill within the window extends the streak, otherwise it resets to 0. With lastKill
        // defaulting to 0, the first kill after joining always starts fresh.
        if (now - lastKill <= (windowSeconds * 1000L)) {
            currentStreak = threatFatigue.getOrDefault(uuid, 0) + 1;
        }

        // The timestamp is updated on every counted kill, so steady farming keeps the window
        // sliding open.
        lastThreatTime.put(uuid, now);
        threatFatigue.put(uuid, currentStreak);

        // Geometric decay: with the default 0.5, streaks 0, 1, 2 give multipliers 1.0, 0.5, 0.25.
        double multiplier = Math.pow(fatigueDrop, currentStreak);
        double threatAfterFatigue = cappedThreat * multiplier;

        // 3. Revisar reseteo de día y control de pool diario
        String today = LocalDate.now(ZoneId.of("America/Costa_Rica")).toString();
        // The day boundary uses the Costa Rica zone, not server time; a date change zeroes the
        // daily pool before it is read.
        if (!today.equals(profile.getLastThreatDate())) {
            profile.setDailyThreatAccumulated(0.0);
            profile.setLastThreatDate(today);
        }

        double currentAccumulated = profile.getDailyThreatAccumulated();
        double bonusPoolBase = plugin.getConfig().getDouble("threat-engine.bonus-pool-base", 250.0);
        double bonusMultiplier = plugin.getConfig().getDouble("threat-engine.bonus-multiplier", 4.0);
        // Bonus pool size in accumulated threat; with defaults 250 * 4 = 1000.
        double maxBonusThreat = bonusPoolBase * bonusMultiplier;

        // Revisamos si tenemos bono para aplicar o no
        double finalCombatThreat = threatAfterFatigue;
        // The bonus is checked against the pool before this kill, so one kill can cross the 1000
        // line and still receive the full x4.
        if (currentAccumulated < maxBonusThreat) {
            finalCombatThreat = threatAfterFatigue * bonusMultiplier;
        }

        // 4. Techo diario absoluto de Amenaza
        double dailyCap = plugin.getConfig().getDouble("threat-engine.max-threat-per-day", 3500.0);
        // Clamped at 0 so a lowered cap below the stored total gives no allowance rather than a
        // negative one.
        double remainingAllowance = Math.max(0.0, dailyCap - currentAccumulated);
        // Example: 3400 accumulated, 3500 cap, 200 earned gives only 100 added.
        double threatToAdd = Math.min(finalCombatThreat, remainingAllowance);

        // 5. Historial para desafíos y cálculos de Calibración
        boolean calibrationMode = plugin.getConfig().getBoolean("threat-engine.calibration-mode", false);
        double challengeThreshold = plugin.getConfig().getDouble("threat-engine.challenge-threshold", 150.0);
        double bossThreshold = plugin.getConfig().getDouble("threat-engine.boss-threshold", 400.0);

        // El puntaje crudo con fatiga (sin techo por muerte ni bono) para gatillar trofeos/desafíos
        double rawFatiguedScore = rawThreatScore * multiplier;
        // Challenge and trophy use the raw score after fatigue, ignoring the per-kill cap and
        // bonus, so a cap of 50 does not hide a 400 boss.
        boolean wasChallenge = rawFatiguedScore >= challengeThreshold;
        boolean wasBoss = rawFatiguedScore >= bossThreshold;

        // Registrar datos de equilibrio en el archivo log (solo en modo calibración)
        if (calibrationMode && finalCombatThreat > 0.5) {
            String breakdown = ThreatCalculator.debugBreakdown(victim)
                    + " | Fatiga: x" + String.format("%.2f", multiplier)
                    + " | Bono: " + (currentAccumulated < maxBonusThreat ? "ON" : "OFF")
                    + " | Diario: " + String.format("%.0f", (currentAccumulated + threatToAdd)) + "/" + String.format("%.0f", dailyCap)
                    + " | Desafío: " + (wasChallenge ? "SI" : "NO")
                    + " | Trofeo: " + (wasBoss ? "SI" : "NO");
            ThreatCalculator.logToFile(killer.getName(), victim, finalCombatThreat, breakdown, calibrationMode);
        }

        // Returns once the daily cap is reached, so challenges and trophies are not recorded that
        // day either.
        if (threatToAdd <= 0.0) return;

        // Acumular
        profile.setDailyThreatAccumulated(currentAccumulated + threatToAdd);

        // Calibration mode only accumulates the daily pool and saves; threat, challenges and
        // trophies stay unchanged.
        if (calibrationMode) {
            profileManager.saveProfile(profile);
            return;
        }

        // ====================================================
        // PRODUCCIÓN — APLICAR ACTUALIZACIONES
        // ====================================================
        boolean wasReadyBefore = profile.canEvolve();

        // Sumar al acumulado de Amenaza del guerrero
        int gainedThreat = (int) Math.round(threatToAdd);
        // Threat progress is stored in the eliteMobKills field, rounded to whole points, e.g. 37.6
        // becomes 38.
        profile.setEliteMobKills(profile.getEliteMobKills() + gainedThreat);

        // Publicar evento de ganancia de Amenaza
        Bukkit.getPluginManager().callEvent(new WarriorThreatGainEvent(killer, gainedThreat, profile.getEliteMobKills()));

        // Registrar desafío cumplido si corresponde
        if (wasChallenge) {
            // A challenge kill counts one completion, and a boss kill also sets the trophy because
            // the boss threshold is higher by default.
            profile.setDungeonsCompleted(profile.getDungeonsCompleted() + 1);
            if (wasBoss) {
                profile.setHasBossTrophy(true);
            }
        }

        // Saved before notifying so the action bar and evolution check read the updated profile.
        profileManager.saveProfile(profile);

        // Notificar progreso con barra de acción
        sendProgressionActionBar(killer, profile, threatToAdd, wasChallenge);

        // Comprobar de nuevo si acaba de cumplir los requisitos
        if (!wasReadyBefore && profile.canEvolve()) {
            killer.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getMessageManager().getRaw("prefix") +
                    "&6&l¡HAS CUMPLIDO LOS REQUISITOS DE EVOLUCIÓN! &aUsa &e/class evolve &apara ascender a tu siguiente rango."));
            killer.playSound(killer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
        }
    }

    private void sendProgressionActionBar(Player player, PlayerClassProfile profile, double threatAdded, boolean wasChallenge) {
        StringBuilder sb = new StringBuilder();
        sb.append(ChatColor.GOLD).append("+").append(String.format("%.0f", threatAdded)).append(" Amenaza ");

        if (wasChallenge) {
            sb.append(ChatColor.LIGHT_PURPLE).append("§l¡Desafío Vencido! ");
        }

        sb.append(ChatColor.GRAY).append("| ");
        sb.append(ChatColor.GOLD).append("Progreso ").append(profile.getTierTitle()).append(": ");

        // Tier 3 and above only shows the title, since there is no next requirement.
        if (profile.getTier() < 3) {
            // Amenaza vs Requerimiento
            sb.append(ChatColor.YELLOW).append(profile.getEliteMobKills()).append("/").append(String.format("%.0f", profile.getThreatRequired())).append(" Amenaza ");
            sb.append(ChatColor.GRAY).append("| ");

            // Desafíos vs Requerimiento
            sb.append(ChatColor.AQUA).append(profile.getDungeonsCompleted()).append("/").append(profile.getChallengesRequired()).append(" Desafíos ");

            // Trofeo si es tier 2
            if (profile.getTier() == 2 && profile.hasBossTrophy()) {
                sb.append(ChatColor.GREEN).append("(Trofeo) ");
            }

            sb.append(ChatColor.GRAY).append("| ");

            // Experiencia vs Requerimiento
            int xpReq = (profile.getTier() == 1) ?
                    plugin.getConfig().getInt("experience.progression.tier_1_to_2_exp", 500) :
                    plugin.getConfig().getInt("experience.progression.tier_2_to_3_exp", 2000);
            sb.append(ChatColor.GOLD).append(profile.getXp()).append("/").append(xpReq).append(" XP");
        }

        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(sb.toString()));
    }
}
