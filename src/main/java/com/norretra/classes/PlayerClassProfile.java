/*
 * Holds one player's class progression in memory: current class, a tier from 1 to 3, experience,
 * weapon expertise, prepared skill IDs, threat counters and a per-class record of tier and
 * expertise. Every tier-dependent limit (expertise cap, skill slots, threat and challenge
 * requirements, grade) is computed on each call from the tier and the plugin config, so changing
 * the tier moves them together. saveCurrentClassMastery and restoreClassMastery copy tier and
 * expertise between the live fields and that per-class record. canEvolve combines the requirements
 * with the counters to decide whether the next tier is open.
 */
package com.norretra.classes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerClassProfile {

    private final UUID uuid;
    private WarriorClass currentClass;
    /**
     * Kept between 1 and 3 by setTier; the slot, cap and requirement methods below read it.
     */
    private int tier;
    private int xp;
    private int weaponExpertise;
    /**
     * Held by reference: setPreparedSkills stores the given list and getPreparedSkills trims that
     * same list in place.
     */
    private List<String> preparedSkills; // IDs de habilidades equipadas
    // Sistema de Amenaza (Threat Engine)
    private int eliteMobKills;
    private int dungeonsCompleted;
    private boolean hasBossTrophy;
    private boolean threatEngineMigrated;

    // Maestría guardada por clase (Mastery Engine)
    public static class ClassMasteryRecord {
        private int tier;
        private int weaponExpertise;

        public ClassMasteryRecord(int tier, int weaponExpertise) {
            this.tier = tier;
            this.weaponExpertise = weaponExpertise;
        }

        public int getTier() { return tier; }
        public void setTier(int tier) { this.tier = tier; }
        public int getWeaponExpertise() { return weaponExpertise; }
        public void setWeaponExpertise(int weaponExpertise) { this.weaponExpertise = weaponExpertise; }
    }

    /**
     * Created once as an EnumMap, so entries follow the enum's declaration order and a null class
     * key cannot be stored.
     */
    private final Map<WarriorClass, ClassMasteryRecord> masteryHistory;
    
    // Amenaza diaria acumulada
    private double dailyThreatAccumulated;
    private String lastThreatDate;
    private int resetVersion; // Última versión de reset masivo recibida

    public PlayerClassProfile(UUID uuid) {
        this.uuid = uuid;
        this.currentClass = null;
        this.tier = 1;
        this.xp = 0;
        this.weaponExpertise = 0;
        this.preparedSkills = new ArrayList<>();
        this.eliteMobKills = 0;
        this.dungeonsCompleted = 0;
        this.hasBossTrophy = false;
        this.threatEngineMigrated = false;
        this.resetVersion = 0;
        this.masteryHistory = new EnumMap<>(WarriorClass.class);
        this.dailyThreatAccumulated = 0.0;
        this.lastThreatDate = "";
    }

    public UUID getUuid() { return uuid; }

    public WarriorClass getCurrentClass() { return currentClass; }
    public void setCurrentClass(WarriorClass currentClass) { this.currentClass = currentClass; }

    public int getTier() { return tier; }
    /**
     * Clamps to 1..3: setTier(0) stores 1 and setTier(5) stores 3.
     */
    public void setTier(int tier) { this.tier = Math.max(1, Math.min(3, tier)); }

    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = Math.max(0, xp); }

    public int getWeaponExpertise() { return weaponExpertise; }
    public void setWeaponExpertise(int weaponExpertise) {
        // The upper bound comes from the current tier, so the tier must be set first; with default
        // config a tier 1 profile given 250 stores 100.
        this.weaponExpertise = Math.max(0, Math.min(getWeaponExpertiseCap(), weaponExpertise));
    }

    /**
     * Calcula el techo máximo de pericia según el Tier actual (leído de config).
     */
    public int getWeaponExpertiseCap() {
        int capPerTier = WarriorClasses.getInstance().getConfig()
            .getInt("weapon-mechanics.expertise.cap-per-tier", 100);
        int globalCap = WarriorClasses.getInstance().getConfig()
            .getInt("weapon-mechanics.expertise.global-cap", 400);
        // En Tier 3 el cap es el global
        if (this.tier >= 3) return globalCap;
        return Math.min(globalCap, this.tier * capPerTier);
    }

    public List<String> getPreparedSkills() {
        int maxSlots = getMaxSlots();
        // Recorta las habilidades que exceden los slots del tier
        while (preparedSkills.size() > maxSlots) {
            preparedSkills.remove(preparedSkills.size() - 1);
        }
        return preparedSkills;
    }
    /**
     * The given list is stored as is, without copying.
     */
    public void setPreparedSkills(List<String> preparedSkills) { this.preparedSkills = preparedSkills; }

    /**
     * Cada tier desbloquea slots adicionales:
     * Tier 1 → 2 slots
     * Tier 2 → 3 slots
     * Tier 3 → 4 slots
     */
    public int getMaxSlots() {
        // Any tier other than 2 or 3 gets 2 slots.
        return switch (tier) {
            case 2 -> 3;
            case 3 -> 4;
            default -> 2;
        };
    }

    public int getMaxPreparedSlots() {
        return getMaxSlots();
    }

    // Metodos de Amenaza
    public int getEliteMobKills() { return eliteMobKills; }
    public void setEliteMobKills(int eliteMobKills) { this.eliteMobKills = eliteMobKills; }

    public int getDungeonsCompleted() { return dungeonsCompleted; }
    public void setDungeonsCompleted(int dungeonsCompleted) { this.dungeonsCompleted = dungeonsCompleted; }

    public boolean hasBossTrophy() { return hasBossTrophy; }
    public void setHasBossTrophy(boolean hasBossTrophy) { this.hasBossTrophy = hasBossTrophy; }

    public boolean isThreatEngineMigrated() { return threatEngineMigrated; }
    public void setThreatEngineMigrated(boolean threatEngineMigrated) { this.threatEngineMigrated = threatEngineMigrated; }

    public double getDailyThreatAccumulated() { return dailyThreatAccumulated; }
    public void setDailyThreatAccumulated(double dailyThreatAccumulated) { this.dailyThreatAccumulated = dailyThreatAccumulated; }

    public String getLastThreatDate() { return lastThreatDate; }
    public void setLastThreatDate(String lastThreatDate) { this.lastThreatDate = lastThreatDate; }

    public int getResetVersion() { return resetVersion; }
    public void setResetVersion(int resetVersion) { this.resetVersion = resetVersion; }

    public Map<WarriorClass, ClassMasteryRecord> getMasteryHistory() { return masteryHistory; }

    public void saveCurrentClassMastery() {
        if (currentClass != null) {
            // Overwrites any earlier record for the class; with no current class nothing is
            // stored.
            masteryHistory.put(currentClass, new ClassMasteryRecord(tier, weaponExpertise));
        }
    }

    public void restoreClassMastery(WarriorClass targetClass) {
        ClassMasteryRecord savedMastery = masteryHistory.get(targetClass);
        // A class with no record starts at tier 1 with no expertise.
        if (savedMastery != null) {
            // Assigns the fields directly, so the saved values do not pass through the clamping
            // setters.
            this.tier = savedMastery.getTier();
            this.weaponExpertise = savedMastery.getWeaponExpertise();
        } else {
            this.tier = 1;
            this.weaponExpertise = 0;
        }
    }

    /**
     * Obtiene el título del tier actual desde los mensajes, o un nombre por defecto.
     */
    public String getTierTitle() {
        if (currentClass == null) return "Sin Clase";
        
        MessageManager msg = WarriorClasses.getInstance().getMessageManager();
        // The lowercased enum name and the tier build the message path, e.g. classes.<name>.tier_2
        // at tier 2.
        String classKey = currentClass.name().toLowerCase();
        String title = msg.getRaw("classes." + classKey + ".tier_" + tier);
        
        // A missing or empty message falls back to the enum name plus the tier number.
        if (title == null || title.isEmpty()) {
            return currentClass.name() + " (Tier " + tier + ")";
        }
        return title;
    }

    public int getCurrentGrade() {
        // Tier 3 always reports the top grade.
        if (tier >= 3) return 10;
        double required = getThreatRequired();
        if (required <= 0) return 1;
        // Maps progress toward the threat requirement onto 1..10: with defaults at tier 1 the
        // requirement is 150, so 75 kills give 0.5, floor(5)+1 = 6, and 150 or more clamp to 10.
        double progress = eliteMobKills / required;
        int grade = (int) Math.floor(progress * 10) + 1;
        return Math.max(1, Math.min(10, grade));
    }

    public double getThreatRequired() {
        WarriorClasses plugin = WarriorClasses.getInstance();
        double base = plugin.getConfig().getDouble("threat-engine.tier-progression.base-threat-required", 150.0);
        double growth = plugin.getConfig().getDouble("threat-engine.tier-progression.threat-growth-factor", 2.5);
        // Grows geometrically with tier: with defaults, 150 at tier 1 and 375 at tier 2.
        return base * Math.pow(growth, tier - 1);
    }

    public int getChallengesRequired() {
        WarriorClasses plugin = WarriorClasses.getInstance();
        double base = plugin.getConfig().getDouble("threat-engine.tier-progression.base-challenges-required", 1.0);
        double growth = plugin.getConfig().getDouble("threat-engine.tier-progression.challenges-growth-factor", 5.0);
        // With defaults, 1 challenge at tier 1 and 5 at tier 2; rounding turns a fractional config
        // product into a whole count.
        return (int) Math.round(base * Math.pow(growth, tier - 1));
    }

    public boolean canEvolve() {
        WarriorClasses plugin = WarriorClasses.getInstance();
        int tier1ExpReq = plugin.getConfig().getInt("experience.progression.tier_1_to_2_exp", 500);
        int tier2ExpReq = plugin.getConfig().getInt("experience.progression.tier_2_to_3_exp", 2000);

        // Tier 1 needs all three: threat, challenges and experience.
        if (tier == 1) {
            return eliteMobKills >= getThreatRequired() &&
                   dungeonsCompleted >= getChallengesRequired() &&
                   xp >= tier1ExpReq;
        } else if (tier == 2) {
            // At tier 2 a boss trophy can replace the challenge count, but experience is still
            // required.
            return (hasBossTrophy || dungeonsCompleted >= getChallengesRequired()) &&
                   xp >= tier2ExpReq;
        }
        // Any other tier, including 3, cannot evolve.
        return false;
    }
}
