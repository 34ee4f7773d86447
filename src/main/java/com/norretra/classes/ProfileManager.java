/*
 * Loads, caches and writes player progression profiles, one YAML file per player UUID in a
 * userdata folder under the plugin's data folder. getProfile serves from an in-memory map and
 * loads on first request. loadProfile rebuilds a profile from the file and applies a config-driven
 * mass reset when the stored reset version is behind; with no file it returns a fresh profile.
 * saveProfileSync writes the fields back under the keys loadProfile reads. saveProfile hands that
 * write to the Bukkit scheduler's async thread, while saveAll writes each cached profile on the
 * calling thread.
 */
package com.norretra.classes;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ProfileManager {

    private final WarriorClasses plugin;
    private final File dataFolder;
    /**
     * Filled only by getProfile; calling loadProfile directly does not add to it.
     */
    private final Map<UUID, PlayerClassProfile> profiles;

    public ProfileManager(WarriorClasses plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "userdata");
        this.profiles = new HashMap<>();

        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    /**
     * Obtiene el perfil de un jugador desde cache. Si no existe, lo carga.
     */
    public PlayerClassProfile getProfile(UUID uuid) {
        // Loads only on a cache miss; later calls return the same object, and that object is what
        // saveAll writes.
        if (!profiles.containsKey(uuid)) {
            profiles.put(uuid, loadProfile(uuid));
        }
        return profiles.get(uuid);
    }

    /**
     * Carga un perfil desde el disco (<uuid>.yml) o crea uno vacio si no existe.
     */
    public PlayerClassProfile loadProfile(UUID uuid) {
        File file = new File(dataFolder, uuid.toString() + ".yml");
        // Starts from constructor defaults, so any key absent from the file keeps its default.
        PlayerClassProfile profile = new PlayerClassProfile(uuid);

        if (file.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);

            // Cargar clase
            String className = config.getString("class", null);
            if (className != null) {
                try {
                    // The stored value must match an enum constant name exactly; an unknown name
                    // is logged and the profile stays without a class.
                    profile.setCurrentClass(WarriorClass.valueOf(className));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Clase desconocida en archivo de " + uuid + ": " + className);
                }
            }

            // Cargar progreso
            profile.setTier(config.getInt("tier", 1));
            profile.setXp(config.getInt("xp", 0));
            profile.setWeaponExpertise(config.getInt("weapon-expertise", 0));

            // Cargar habilidades preparadas
            List<String> skills = config.getStringList("prepared-skills");
            // getStringList gives an empty list when the key is missing; the list is trimmed to
            // the tier's slots on the next getPreparedSkills.
            profile.setPreparedSkills(skills);

            // Cargar stats de amenaza
            profile.setEliteMobKills(config.getInt("stats.elite-mob-kills", 0));
            profile.setDungeonsCompleted(config.getInt("stats.dungeons-completed", 0));
            profile.setHasBossTrophy(config.getBoolean("stats.has-boss-trophy", false));

            // Cargar amenaza diaria
            profile.setDailyThreatAccumulated(config.getDouble("stats.daily-threat-accumulated", 0.0));
            profile.setLastThreatDate(config.getString("stats.last-threat-date", ""));
            // Any profile read from a file is marked migrated, whatever flag the file holds.
            profile.setThreatEngineMigrated(true);

            // Sistema de Reset Masivo
            int storedResetVersion = config.getInt("stats.reset-version", 0);
            int targetResetVersion = plugin.getConfig().getInt("threat-engine.mass-reset-version", 0);

            // When the stored version trails the config value, e.g. 0 against 1, counters, xp,
            // tier, expertise and daily threat return to base. Class and prepared skills are kept,
            // and the profile is written synchronously right away.
            if (storedResetVersion < targetResetVersion) {
                // Todo el progreso vuelve a cero/base
                profile.setEliteMobKills(0);
                profile.setDungeonsCompleted(0);
                profile.setHasBossTrophy(false);
                profile.setXp(0);
                profile.setTier(1);
                profile.setWeaponExpertise(0);
                profile.setDailyThreatAccumulated(0.0);
                profile.setLastThreatDate("");
                storedResetVersion = targetResetVersion;
                plugin.getLogger().info("Progreso de " + uuid + " reiniciado a cero (reset masivo v" + targetResetVersion + ").");
                profile.setResetVersion(storedResetVersion);
                saveProfileSync(profile);
            }
            // Without a reset the stored version is kept, even one above the config value.
            profile.setResetVersion(storedResetVersion);

            // Cargar historial de maestría por clase
            ConfigurationSection historySec = config.getConfigurationSection("mastery-history");
            if (historySec != null) {
                for (String classKey : historySec.getKeys(false)) {
                    try {
                        // Keys are uppercased before lookup, so both saved enum names and
                        // lowercase keys match; keys naming no class are skipped.
                        WarriorClass wClass = WarriorClass.valueOf(classKey.toUpperCase());
                        int hTier = historySec.getInt(classKey + ".tier", 1);
                        int hExp = historySec.getInt(classKey + ".weapon-expertise", 0);
                        profile.getMasteryHistory().put(wClass, new PlayerClassProfile.ClassMasteryRecord(hTier, hExp));
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } else {
            // Un perfil nuevo no tiene progreso anterior al reset: nace en la version actual.
            profile.setResetVersion(plugin.getConfig().getInt("threat-engine.mass-reset-version", 0));
        }

        return profile;
    }

    /**
     * Guarda el perfil en el disco de forma asincrona.
     */
    public void saveProfile(PlayerClassProfile profile) {
        // Delegates to the async write, so callers return before the file is written.
        saveProfileAsync(profile);
    }

    public void saveProfileAsync(PlayerClassProfile profile) {
        // The task captures the live profile, so the file reflects its fields when the task runs,
        // not when it was queued.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> saveProfileSync(profile));
    }

    public void saveProfileSync(PlayerClassProfile profile) {
        File file = new File(dataFolder, profile.getUuid().toString() + ".yml");
        // Builds a new document each time, so a key not set here, such as class when there is
        // none, is absent from the rewritten file.
        FileConfiguration config = new YamlConfiguration();

        if (profile.getCurrentClass() != null) {
            config.set("class", profile.getCurrentClass().name());
        }
        config.set("tier", profile.getTier());
        config.set("xp", profile.getXp());
        config.set("weapon-expertise", profile.getWeaponExpertise());
        // Goes through getPreparedSkills, so saving also trims the list to the current tier's
        // slots.
        config.set("prepared-skills", profile.getPreparedSkills());

        // Stats de amenaza
        config.set("stats.elite-mob-kills", profile.getEliteMobKills());
        config.set("stats.dungeons-completed", profile.getDungeonsCompleted());
        config.set("stats.has-boss-trophy", profile.hasBossTrophy());
        config.set("stats.threat-engine-migrated", profile.isThreatEngineMigrated());
        config.set("stats.reset-version", profile.getResetVersion());
        
        // Amenaza diaria
        config.set("stats.daily-threat-accumulated", profile.getDailyThreatAccumulated());
        config.set("stats.last-threat-date", profile.getLastThreatDate());

        // Section names use the enum name, which loadProfile's uppercase lookup matches.
        for (Map.Entry<WarriorClass, PlayerClassProfile.ClassMasteryRecord> entry : profile.getMasteryHistory().entrySet()) {
            config.set("mastery-history." + entry.getKey().name() + ".tier", entry.getValue().getTier());
            config.set("mastery-history." + entry.getKey().name() + ".weapon-expertise", entry.getValue().getWeaponExpertise());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is logged and not retried; the in-memory profile is unchanged.
            plugin.getLogger().severe("No se pudo guardar el perfil de " + profile.getUuid() + ": " + e.getMessage());
        }
    }

    /**
     * Guarda todos los perfiles cargados en memoria sincronamente.
     */
    public void saveAll() {
        // Runs on the calling thread, one file write per cached profile.
        for (PlayerClassProfile profile : profiles.values()) {
            saveProfileSync(profile);
        }
    }
}
