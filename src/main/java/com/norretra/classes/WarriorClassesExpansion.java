/*
 * PlaceholderAPI expansion that resolves %warriorclasses_<name>% values from a player's class
 * profile. onRequest gets the profile through the plugin's profile manager, lowercases the name
 * and picks a value in one switch, falling back to empty text or default words when no class is
 * set. Unrecognised names return null. persist returning true keeps the expansion registered
 * across PlaceholderAPI reloads.
 */
package com.norretra.classes;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class WarriorClassesExpansion extends PlaceholderExpansion {

    /**
     * Used at request time to reach the profile, rotation and message managers and the config.
     */
    private final WarriorClasses plugin;

    public WarriorClassesExpansion(WarriorClasses plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "warriorclasses";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // The player can be null when a placeholder is parsed without one, and yields empty text.
        if (offlinePlayer == null) return "";

        PlayerClassProfile profile = plugin.getProfileManager().getProfile(offlinePlayer.getUniqueId());
        if (profile == null) return "";

        // Lowercasing makes "Class" and "CLASS" match; the Spanish aliases share the same
        // branches.
        return switch (params.toLowerCase()) {
            case "class", "clase" -> {
                if (profile.getCurrentClass() == null) {
                    // Text for a classless player comes from placeholders.no-class, with a
                    // built-in default.
                    yield plugin.getConfig().getString("placeholders.no-class", "Sin Clase");
                }
                yield formatClassName(profile.getCurrentClass());
            }
            // The raw enum constant name, or NONE when there is no class.
            case "class_raw" -> profile.getCurrentClass() != null ? profile.getCurrentClass().name() : "NONE";
            case "tier" -> String.valueOf(profile.getTier());
            // Tier 2 gives "II", while tier 4 falls through to "4".
            case "tier_roman" -> toRoman(profile.getTier());
            case "tier_name" -> {
                if (profile.getCurrentClass() == null) {
                    yield "";
                }
                yield "Tier " + toRoman(profile.getTier());
            }
            case "prefix" -> {
                if (profile.getCurrentClass() == null) {
                    yield "";
                }
                // Joins the tier title and current grade with a single space.
                yield profile.getTierTitle() + " " + profile.getCurrentGrade();
            }
            case "skills_prepared" -> String.valueOf(profile.getPreparedSkills().size());
            case "active_skill", "habilidad_activa" -> {
                String activeSkill = plugin.getSkillRotationManager().getActiveSkill(offlinePlayer.getUniqueId());
                if (activeSkill == null || activeSkill.isEmpty()) {
                    yield "Ninguna";
                }
                String displayName = plugin.getMessageManager().getRaw("skills." + activeSkill + ".display_name");
                yield (displayName != null && !displayName.isEmpty()) ? displayName : activeSkill;
            }
            // Both names return the same XP value.
            case "xp", "kills" -> String.valueOf(profile.getXp());
            // Null tells PlaceholderAPI the name is not handled by this expansion.
            default -> null;
        };
    }

    private String formatClassName(WarriorClass warriorClass) {
        if (warriorClass == null) return "Sin Clase";
        // As a switch expression without a default, this has to name every WarriorClass constant,
        // so adding a constant makes it fail to compile until a case is added.
        return switch (warriorClass) {
            case BASTION -> "Bastión";
            case BARBARIAN -> "Bárbaro";
            case ASSASSIN -> "Asesino";
            case SORCERER -> "Hechicero";
            case CLERIC -> "Clérigo";
        };
    }

    private String toRoman(int number) {
        // Only tiers 1 to 3 get numerals; any other value, including 0 or negatives, is returned
        // as digits.
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }
}
