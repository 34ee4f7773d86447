/*
 * Bukkit plugin entry point that builds the shared managers, registers commands, listeners and
 * skills, and carries out skill use and slot preparation for players. onEnable runs the setup in
 * order: files, managers, the API profile provider, the skill map, commands, listeners, then an
 * optional placeholder expansion. useSkill and prepareSkill both look a skill up by id in the
 * skills map, load the player's profile from the profile manager, and check class and tier before
 * anything else. Other code reaches the managers through the static instance, which stays null
 * until onEnable runs. onDisable saves every profile and shuts the status effect manager down.
 */
package com.norretra.classes;

import com.norretra.classes.api.WarriorClassesAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WarriorClasses extends JavaPlugin {

    /**
     * Assigned at the very start of onEnable, so getInstance returns null before the plugin is
     * enabled.
     */
    private static WarriorClasses instance;

    private ProfileManager profileManager;
    private MessageManager messageManager;
    private CooldownManager cooldownManager;
    private StatusEffectManager statusEffectManager;
    private SkillRotationManager skillRotationManager;
    private EliteMobsHook eliteMobsHook;

    // Registro de todas las habilidades disponibles
    private final Map<String, Skill> skills = new HashMap<>();

    @Override
    public void onEnable() {
        // Set before anything else so that getInstance already returns this plugin while the
        // managers, commands and listeners below are built.
        instance = this;

        // Configuración inicial
        saveDefaultConfig();
        // Writes the bundled language files into the data folder before the message manager is
        // created.
        saveLanguageTemplates();

        // Inicializar managers
        messageManager = new MessageManager(this);
        profileManager = new ProfileManager(this);
        cooldownManager = new CooldownManager();
        statusEffectManager = new StatusEffectManager();
        skillRotationManager = new SkillRotationManager();

        // Registrar Integración Externa
        WarriorClassesAPI.registerProvider(uuid ->
            new WarriorProfileAdapter(profileManager.getProfile(uuid))
        );

        // Registrar Habilidades
        registerSkills();

        // Registrar Comandos
        getCommand("class").setExecutor(new WarriorClassCommand());
        // Each command name must be declared in the plugin descriptor, because getCommand returns
        // null for an undeclared name and the setExecutor call would then throw.
        getCommand("skill").setExecutor(new SkillCommand());
        getCommand("warrior").setExecutor(new WarriorCommand());
        getCommand("fl").setExecutor(new FastLoadoutCommand());

        // Registrar Listeners
        getServer().getPluginManager().registerEvents(new ShieldInteractListener(), this);
        getServer().getPluginManager().registerEvents(new CombatListener(), this);
        getServer().getPluginManager().registerEvents(new ClassMenuListener(), this);
        getServer().getPluginManager().registerEvents(new ProjectileListener(), this);
        getServer().getPluginManager().registerEvents(new SkillMenuListener(), this);
        getServer().getPluginManager().registerEvents(new SkillSelectorListener(), this);
        getServer().getPluginManager().registerEvents(new ReassignmentCrystalListener(), this);

        // Inicializar ganchos externos
        this.eliteMobsHook = new EliteMobsHook(this);
        // The same hook object is kept in a field for getEliteMobsHook and also registered as an
        // event listener.
        getServer().getPluginManager().registerEvents(this.eliteMobsHook, this);
        getServer().getPluginManager().registerEvents(new ClassExperienceManager(), this);
        getServer().getPluginManager().registerEvents(new MobSpawnListener(), this);
        getServer().getPluginManager().registerEvents(new EntityLoadListener(), this);

        // Hook para PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Only created when the PlaceholderAPI plugin is loaded, because the expansion class
            // extends a PlaceholderAPI type.
            new WarriorClassesExpansion(this).register();
            getLogger().info("PlaceholderAPI detectado: Expansión %warriorclasses_...% registrada exitosamente.");
        } else {
            getLogger().warning("PlaceholderAPI no encontrado. Los placeholders no estarán activos.");
        }

        getLogger().info("WarriorClasses enabled successfully.");
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that follows an enable which stopped before these managers
        // were assigned.
        if (profileManager != null) profileManager.saveAll();
        if (statusEffectManager != null) statusEffectManager.shutdown();
        getLogger().info("WarriorClasses disabled.");
    }

    /** Recarga la configuración y los mensajes sin reiniciar el plugin. */
    public void reloadPlugin() {
        // Recargar config.yml
        File configFile = new File(getDataFolder(), "config.yml");
        // A deleted config.yml is rewritten from the bundled default, while an existing one is
        // read again from disk.
        if (!configFile.exists()) {
            saveDefaultConfig();
        } else {
            reloadConfig();
        }
        // Recargar archivos de idioma
        if (messageManager != null) messageManager.reload();
    }

    private void registerSkills() {
        registerSkill(new ShieldWallSkill());
        registerSkill(new RetaliationStrikeSkill());
        registerSkill(new BashSkill());
        registerSkill(new TauntSkill());
        registerSkill(new DisarmSkill());
        registerSkill(new WarcrySkill());
        registerSkill(new FrenzySkill());

        registerSkill(new CrushingBlowSkill());
        registerSkill(new BleedingStrikeSkill());
        registerSkill(new CleaveSkill());
        registerSkill(new BandageSkill());
        registerSkill(new SeismicShoutSkill());

        registerSkill(new ShadowStepSkill());
        registerSkill(new SmokeBombSkill());
        registerSkill(new BleedCutSkill());
        registerSkill(new BackstabSkill());
        registerSkill(new CurseSkill());
        registerSkill(new SilentReaperSkill());

        registerSkill(new ArcaneBoltSkill());
        registerSkill(new ArcaneVeilSkill());
        registerSkill(new DebilitatingCurseSkill());
        registerSkill(new FreezeSkill());
        registerSkill(new EntangleSkill());
        registerSkill(new ArcaneStormSkill());

        registerSkill(new PrayerSkill());
        registerSkill(new GrowthSkill());
        registerSkill(new PurifySkill());
        registerSkill(new HolyShoutSkill());
        registerSkill(new WisdomSkill());
        registerSkill(new ResurrectionSkill());
    }

    private void registerSkill(Skill skill) {
        // Skills are keyed by their own id, so a second skill with the same id replaces the first
        // one in the map.
        skills.put(skill.getId(), skill);
    }

    private void saveLanguageTemplates() {
        String[] languages = {"es", "pt-br", "de", "fr", "ru", "zh-cn"};
        for (String lang : languages) {
            // The false flag leaves any existing lang/messages_<code>.yml untouched, so files
            // edited on the server survive restarts.
            saveResource("lang/messages_" + lang + ".yml", false);
        }
    }

    /** Ejecuta una habilidad para el jugador, validando clase, tier, prepared y cooldown. */
    public void useSkill(Player player, String skillId) {
        // 1. Habilidad desconocida
        if (!skills.containsKey(skillId)) {
            // The checks run in a fixed order and the first one that fails sends its message and
            // stops, so a player who has the wrong class and has not prepared the skill sees only
            // the wrong-class message.
            sendActionBar(player, messageManager.get("skill.unknown"));
            return;
        }

        Skill skill = skills.get(skillId);
        // The class check below compares enum constants by identity, so a player with no class is
        // refused for any skill whose required class is set.
        PlayerClassProfile profile = profileManager.getProfile(player.getUniqueId());

        // 2. Clase incorrecta
        if (profile.getCurrentClass() != skill.getRequiredClass()) {
            sendActionBar(player, messageManager.get("skill.wrong-class"));
            return;
        }

        // 3. Tier insuficiente
        if (profile.getTier() < skill.getRequiredTier()) {
            // The required tier fills %tier%, so a skill needing tier 2 reports "2".
            sendActionBar(player, messageManager.get("skill.tier-locked", "%tier%", String.valueOf(skill.getRequiredTier())));
            return;
        }

        // 4. Habilidad no preparada (las firma siempre están preparadas)
        if (!skill.isSignature() && !profile.getPreparedSkills().contains(skillId)) {
            // Signature skills skip this slot check entirely; every other skill has to be in the
            // profile's prepared list.
            sendActionBar(player, messageManager.get("skill.not-prepared"));
            return;
        }

        // Obtener display_name para los mensajes
        String displayName = messageManager.getRaw("skills." + skillId + ".display_name");
        // Falls back to the skill id when the display_name key is missing or empty.
        if (displayName == null || displayName.isEmpty()) displayName = skillId;

        // 5. Cooldown activo — el prefijo se antepone aquí al mensaje
        if (cooldownManager.isOnCooldown(player.getUniqueId(), skillId)) {
            long remaining = cooldownManager.getRemainingSeconds(player.getUniqueId(), skillId);
            String rawMsg = messageManager.getRaw("skill.on-cooldown");
            // getRaw is used here so both placeholders can be replaced and the prefix added by
            // hand before & colour codes are translated; if the message key is missing, the player
            // gets no text but the use is still blocked.
            if (rawMsg != null) {
                rawMsg = rawMsg
                    .replace("%seconds%", String.valueOf(remaining))
                    .replace("%skill%", displayName);
                String prefix = messageManager.getRaw("prefix");
                if (prefix == null) prefix = "";
                // A missing prefix key becomes an empty string, so the cooldown text is shown
                // without one.
                sendActionBar(player, ChatColor.translateAlternateColorCodes('&', prefix + rawMsg));
            }
            return;
        }

        // 6. Ejecutar habilidad
        boolean success = skill.execute(player);
        // Returning before the cooldown is set means a failed execute can be retried at once.
        if (!success) return; // El skill falló internamente

        // 7. Aplicar cooldown dinámico
        int dynamicCooldown = WeaponMechanicsManager.calculateDynamicCooldown(
                profile, skill.getCooldownSeconds());
        // The stored cooldown comes from WeaponMechanicsManager, which is given the profile and
        // the skill's base seconds, not from the base value alone.
        cooldownManager.setCooldown(player.getUniqueId(), skillId, dynamicCooldown);

        // Notificar el uso en el ActionBar
        sendActionBar(player, messageManager.get("skill.used", "%skill%", displayName));
    }

    /** Envía mensaje al ActionBar del jugador usando la API de Spigot. */
    private void sendActionBar(Player player, String message) {
        // Legacy colour codes in the string are turned into chat components for the action bar.
        player.spigot().sendMessage(
            ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(message)
        );
    }

    /** Agrega una habilidad a los slots de prepared. */
    public void prepareSkill(Player player, String skillId) {
        // Replies go through messageManager.send instead of the action bar used by useSkill.
        if (!skills.containsKey(skillId)) {
            messageManager.send(player, "skill.unknown");
            return;
        }

        Skill skill = skills.get(skillId);
        PlayerClassProfile profile = profileManager.getProfile(player.getUniqueId());

        if (profile.getCurrentClass() != skill.getRequiredClass()) {
            messageManager.send(player, "skill.wrong-class");
            return;
        }
        if (profile.getTier() < skill.getRequiredTier()) {
            messageManager.send(player, "skill.tier-locked", "%tier%", String.valueOf(skill.getRequiredTier()));
            return;
        }
        // Signature skills are rejected here because useSkill already treats them as always
        // prepared.
        if (skill.isSignature()) {
            messageManager.send(player, "skill.signature-always-ready");
            return;
        }
        if (profile.getPreparedSkills().contains(skillId)) {
            messageManager.send(player, "skill.already-prepared");
            return;
        }
        // With getMaxSlots of 3 and three skills already prepared, 3 >= 3 refuses a fourth.
        if (profile.getPreparedSkills().size() >= profile.getMaxSlots()) {
            messageManager.send(player, "skill.slots-full");
            return;
        }

        // Adds the id to the collection from getPreparedSkills, then hands the profile to
        // saveProfile.
        profile.getPreparedSkills().add(skillId);
        profileManager.saveProfile(profile);
        messageManager.send(player, "skill.prepared");
    }

    /** Quita una habilidad de los slots de prepared. */
    public void unprepareSkill(Player player, String skillId) {
        PlayerClassProfile profile = profileManager.getProfile(player.getUniqueId());
        // No lookup or class check is done here, so an unknown or foreign id that is not in the
        // list simply gets the not-prepared reply.
        if (!profile.getPreparedSkills().remove(skillId)) {
            messageManager.send(player, "skill.not-prepared");
            return;
        }
        profileManager.saveProfile(profile);
        messageManager.send(player, "skill.unprepared");
    }

    // ──────────────────────────────────────────────────────────────
    //  Getters
    // ──────────────────────────────────────────────────────────────

    public static WarriorClasses getInstance() { return instance; }
    public ProfileManager getProfileManager() { return profileManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public StatusEffectManager getStatusEffectManager() { return statusEffectManager; }
    public SkillRotationManager getSkillRotationManager() { return skillRotationManager; }
    public EliteMobsHook getEliteMobsHook() { return eliteMobsHook; }
    /**
     * Returns the map field itself, so changes made through it affect what useSkill and
     * prepareSkill find.
     */
    public Map<String, Skill> getSkills() { return skills; }
}
