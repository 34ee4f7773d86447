/*
 * Runs the class command. With no arguments it shows the player's class, tier and prepared-skill
 * slots, or opens the class menu if no class is chosen. With a class name it assigns that class
 * once. The reset, status and evolve subcommands, each with Spanish aliases, go to their own
 * handlers. Choosing, evolving and resetting a class change the stored profile, save it through
 * the profile manager and fire a WarriorClassChangeEvent or WarriorTierEvolveEvent; a reset fires
 * its event only when the player is online. The static helpers for resolving a player, parsing a
 * class name, seeding default skills and wiping a class are public, so other code can use them
 * outside the command.
 */
package com.norretra.classes;

import com.norretra.classes.api.events.WarriorClassChangeEvent;
import com.norretra.classes.api.events.WarriorTierEvolveEvent;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarriorClassCommand implements CommandExecutor {

    /**
     * Result of resolvePlayer. It holds the UUID whose profile is acted on, a name to show in
     * messages, and the live Player when that player is online, otherwise null.
     */
    public static class ResolvedTarget {
        public final UUID uuid;
        public final String name;
        public final Player onlinePlayer;

        public ResolvedTarget(UUID uuid, String name, Player onlinePlayer) {
            this.uuid = uuid;
            this.name = name;
            this.onlinePlayer = onlinePlayer;
        }
    }

    /**
     * Lookup order is exact online name, then Bukkit's partial online-name match, then the input
     * read as a UUID string, then the offline-player cache (which never answers null, so the UUID
     * has to be tried before it). Returns null for null, blank or unresolvable input.
     */
    public static ResolvedTarget resolvePlayer(String targetName) {
        if (targetName == null || targetName.trim().isEmpty()) {
            return null;
        }

        Player online = Bukkit.getPlayerExact(targetName);
        if (online != null) {
            return new ResolvedTarget(online.getUniqueId(), online.getName(), online);
        }

        online = Bukkit.getPlayer(targetName);
        if (online != null) {
            return new ResolvedTarget(online.getUniqueId(), online.getName(), online);
        }

        try {
            UUID rawUuid = UUID.fromString(targetName);
            // A UUID string is accepted without checking that anyone with it has joined. The name
            // kept is the typed text, and onlinePlayer is null unless that UUID is online right
            // now.
            return new ResolvedTarget(rawUuid, targetName, Bukkit.getPlayer(rawUuid));
        } catch (IllegalArgumentException ignored) {
            // Not a UUID: looked up as an offline name below.
        }

        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
        // Only a name that has played on this server counts; any other name is not found.
        if (offline != null && offline.hasPlayedBefore()) {
            // An offline player can have no recorded name, so the typed text is used for messages
            // instead.
            String resolvedName = offline.getName() != null ? offline.getName() : targetName;
            return new ResolvedTarget(offline.getUniqueId(), resolvedName, offline.isOnline() ? offline.getPlayer() : null);
        }

        return null;
    }

    /**
     * Subcommands are matched before the Player check, so the console can still reach the admin
     * form of reset; status and evolve make their own player-only check. Every path returns true,
     * so Bukkit never prints the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();

        if (args.length > 0) {
            // Lower-cased once, so "RESET", "Reset" and "reset" all match the same alias.
            String sub = args[0].toLowerCase();
            if (sub.equals("reset") || sub.equals("resetear")) {
                return handleReset(sender, args, messages);
            }
            if (sub.equals("status") || sub.equals("progreso") || sub.equals("perfil")) {
                return handleStatus(sender, messages);
            }
            if (sub.equals("evolve") || sub.equals("evolucionar") || sub.equals("ascender")) {
                return handleEvolve(sender, messages);
            }
        }

        // Any input that reaches this point is a class query or a class choice, and both need a
        // player profile.
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.get("class.player-only"));
            return true;
        }

        Player player = (Player) sender;
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());

        if (args.length == 0) {
            if (profile.getCurrentClass() != null) {
                // The display-name key is built from the enum constant in lower case; for example
                // BASTION reads "classes.bastion.display_name".
                String classDisplayName = messages.getRaw("classes." + profile.getCurrentClass().name().toLowerCase() + ".display_name");
                String message = messages.getRaw("class.current").replace("%class%", classDisplayName);
                // The prefix is joined to the message before colour codes are translated, so any
                // '&' codes in the prefix are converted too.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + message));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("class.status.rank").replace("%rank%", profile.getTierTitle()).replace("%tier%", String.valueOf(profile.getTier()))));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("class.status.slots").replace("%current%", String.valueOf(profile.getPreparedSkills().size())).replace("%max%", String.valueOf(profile.getMaxPreparedSlots()))));
                return true;
            } else {
                ClassMenuGUI.open(player);
                return true;
            }
        }

        // A class can be picked only once. To change it the player must reset first, which needs a
        // crystal or an admin.
        if (profile.getCurrentClass() != null) {
            messages.send(player, "class.already-has-class");
            return true;
        }

        // Any first argument that is not a subcommand is treated as a class name, as in "/class
        // barbarian". An unknown name gets the invalid-class message.
        WarriorClass chosenClass = resolveClass(args[0]);
        if (chosenClass == null) {
            messages.send(player, "class.invalid-class");
            return true;
        }

        // Always null here, because a profile that already has a class returned above. The change
        // event therefore reports a move from no class to the chosen one.
        WarriorClass oldClass = profile.getCurrentClass();
        // Al elegir la clase se restaura la maestría guardada de esa clase y la exp empieza en 0
        profile.setCurrentClass(chosenClass);
        profile.restoreClassMastery(chosenClass);
        profile.setXp(0);
        // Replaces whatever skills were prepared with the two defaults for the chosen class.
        applyDefaultSkills(profile, chosenClass);
        // Saved before the event fires and before any message is sent.
        WarriorClasses.getInstance().getProfileManager().saveProfile(profile);

        Bukkit.getPluginManager().callEvent(new WarriorClassChangeEvent(
            player,
            WarriorProfileAdapter.toApiClass(oldClass),
            WarriorProfileAdapter.toApiClass(chosenClass)
        ));

        String classDisplayName = messages.getRaw("classes." + chosenClass.name().toLowerCase() + ".display_name");
        String message = messages.getRaw("class.chosen-success").replace("%class%", classDisplayName);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + message));
        // Sent only when the tier after restoring mastery is above 1.
        if (profile.getTier() > 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + "&a¡Has retomado tu rango alcanzado de &b" + profile.getTierTitle() + "&a!"));
        }
        return true;
    }

    /**
     * Matches the enum constant names first, then each class's configured display name, and
     * returns the first hit in enum order. The input and every candidate go through the same
     * LocalizedInput.normalize, so the match is exactly as lenient as that method. Null input or
     * no match returns null.
     */
    public static WarriorClass resolveClass(String input) {
        if (input == null) {
            return null;
        }
        // The input is trimmed after normalizing, so spaces typed around the name do not block a
        // match.
        String norm = LocalizedInput.normalize(input).trim();
        for (WarriorClass wc : WarriorClass.values()) {
            if (norm.equals(LocalizedInput.normalize(wc.name()))) {
                return wc;
            }
        }
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        for (WarriorClass wc : WarriorClass.values()) {
            String displayName = messages.getRaw("classes." + wc.name().toLowerCase() + ".display_name");
            // A class with no display name configured is skipped rather than compared.
            if (displayName != null) {
                // '&' codes are turned into colour codes and then stripped, so a name such as
                // "&cName" is compared as plain "Name".
                String cleaned = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', displayName));
                if (LocalizedInput.normalize(cleaned).equals(norm)) {
                    return wc;
                }
            }
        }
        return null;
    }

    /**
     * Clears the prepared list and then adds two skill ids for the given class. A constant not
     * handled in the switch leaves the list empty. chosenClass must not be null, because a switch
     * on a null enum throws NullPointerException.
     */
    public static void applyDefaultSkills(PlayerClassProfile profile, WarriorClass chosenClass) {
        profile.getPreparedSkills().clear();
        switch (chosenClass) {
            case BASTION:
                profile.getPreparedSkills().add("shield-wall");
                profile.getPreparedSkills().add("retaliation-strike");
                break;
            case BARBARIAN:
                profile.getPreparedSkills().add("frenzy");
                profile.getPreparedSkills().add("crushing-blow");
                break;
            case ASSASSIN:
                profile.getPreparedSkills().add("shadow-step");
                profile.getPreparedSkills().add("smoke-bomb");
                break;
            case SORCERER:
                profile.getPreparedSkills().add("arcane-bolt");
                profile.getPreparedSkills().add("arcane-veil");
                break;
            case CLERIC:
                profile.getPreparedSkills().add("prayer");
                profile.getPreparedSkills().add("growth");
                break;
        }
    }

    /**
     * Prints the class, rank, slots, XP, weapon expertise, elite-mob kills, dungeons and trophy.
     * Each "/requirement" suffix appears only while the tier is below 3.
     */
    private boolean handleStatus(CommandSender sender, MessageManager messages) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.get("class.player-only"));
            return true;
        }
        Player player = (Player) sender;
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile.getCurrentClass() == null) {
            messages.send(player, "class.not-chosen");
            return true;
        }

        player.sendMessage(messages.getRaw("class.status.header"));
        player.sendMessage(messages.getRaw("class.status.class").replace("%class%", profile.getCurrentClass().name()));
        player.sendMessage(messages.getRaw("class.status.rank").replace("%rank%", profile.getTierTitle()).replace("%tier%", String.valueOf(profile.getTier())));
        player.sendMessage(messages.getRaw("class.status.slots").replace("%current%", String.valueOf(profile.getPreparedSkills().size())).replace("%max%", String.valueOf(profile.getMaxPreparedSlots())));
        
        // The XP needed for the next tier comes from config, defaulting to 500 at tier 1 and 2000
        // at tier 2. Any other tier gives 0, which leaves out the suffix; for example tier 2 with
        // 750 XP and no config entry shows "750/2000".
        int reqXp = profile.getTier() == 1 ? WarriorClasses.getInstance().getConfig().getInt("experience.progression.tier_1_to_2_exp", 500)
            : profile.getTier() == 2 ? WarriorClasses.getInstance().getConfig().getInt("experience.progression.tier_2_to_3_exp", 2000) : 0;
        String xpReqStr = reqXp > 0 ? "/" + reqXp : "";
        player.sendMessage(messages.getRaw("class.status.xp").replace("%xp%", String.valueOf(profile.getXp())).replace("%req%", xpReqStr));
        player.sendMessage(messages.getRaw("class.status.expertise").replace("%current%", String.valueOf(profile.getWeaponExpertise())).replace("%max%", String.valueOf(profile.getWeaponExpertiseCap())));
        
        // "%.0f" rounds half up to a whole number, so a requirement of 12.5 shows as "/13".
        String threatReqStr = profile.getTier() < 3 ? "/" + String.format("%.0f", profile.getThreatRequired()) : "";
        player.sendMessage(messages.getRaw("class.status.elitemobs").replace("%kills%", String.valueOf(profile.getEliteMobKills())).replace("%req%", threatReqStr));
        
        String challengesReqStr = profile.getTier() < 3 ? "/" + profile.getChallengesRequired() : "";
        player.sendMessage(messages.getRaw("class.status.dungeons").replace("%dungeons%", String.valueOf(profile.getDungeonsCompleted())).replace("%req%", challengesReqStr));
        
        player.sendMessage(messages.getRaw("class.status.trophy").replace("%trophy%", profile.hasBossTrophy() ? messages.getRaw("class.status.trophy-yes") : messages.getRaw("class.status.trophy-no")));
        
        // canEvolve is asked only below tier 3. At tier 3 the max-tier line is shown instead.
        if (profile.getTier() < 3) {
            if (profile.canEvolve()) {
                player.sendMessage(messages.getRaw("class.status.ready-to-evolve"));
            } else {
                player.sendMessage(messages.getRaw("class.status.requirements-pending"));
            }
        } else {
            player.sendMessage(messages.getRaw("class.status.max-tier"));
        }
        return true;
    }

    /**
     * Raises the tier by exactly one after every check has passed: the sender is a player, has a
     * class, is below tier 3 and canEvolve returns true. It then saves the profile, fires the tier
     * event and announces the new rank.
     */
    private boolean handleEvolve(CommandSender sender, MessageManager messages) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.get("class.player-only"));
            return true;
        }
        Player player = (Player) sender;
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile.getCurrentClass() == null) {
            messages.send(player, "class.not-chosen");
            return true;
        }

        if (profile.getTier() >= 3) {
            player.sendMessage(messages.getRaw("class.evolve.already-max").replace("%rank%", profile.getTierTitle()));
            return true;
        }

        if (!profile.canEvolve()) {
            player.sendMessage(messages.getRaw("class.evolve.not-met"));
            // The tier-1 message also lists elite-mob kills against the threat requirement. The
            // tier-2 message covers only dungeons and XP.
            if (profile.getTier() == 1) {
                player.sendMessage(messages.getRaw("class.evolve.req-tier-1")
                    .replace("%kills%", String.valueOf(profile.getEliteMobKills()))
                    .replace("%threatreq%", String.format("%.0f", profile.getThreatRequired()))
                    .replace("%dungeons%", String.valueOf(profile.getDungeonsCompleted()))
                    .replace("%challengesreq%", String.valueOf(profile.getChallengesRequired()))
                    .replace("%xp%", String.valueOf(profile.getXp())));
            } else if (profile.getTier() == 2) {
                player.sendMessage(messages.getRaw("class.evolve.req-tier-2")
                    .replace("%dungeons%", String.valueOf(profile.getDungeonsCompleted()))
                    .replace("%challengesreq%", String.valueOf(profile.getChallengesRequired()))
                    .replace("%xp%", String.valueOf(profile.getXp())));
            }
            return true;
        }

        // Success! Evolve Tier
        int oldTier = profile.getTier();
        // For example, tier 2 becomes 3, which also triggers the signature line below.
        int newTier = oldTier + 1;
        profile.setTier(newTier);
        WarriorClasses.getInstance().getProfileManager().saveProfile(profile);

        Bukkit.getPluginManager().callEvent(new WarriorTierEvolveEvent(
            player,
            WarriorProfileAdapter.toApiClass(profile.getCurrentClass()),
            oldTier,
            newTier
        ));

        player.sendMessage(messages.getRaw("class.evolve.success-header"));
        player.sendMessage(messages.getRaw("class.evolve.success-title"));
        // The title and slot count are read after setTier, so they come from the profile at its
        // new tier.
        player.sendMessage(messages.getRaw("class.evolve.success-new-rank").replace("%rank%", profile.getTierTitle()).replace("%tier%", String.valueOf(newTier)));
        player.sendMessage(messages.getRaw("class.evolve.success-slots").replace("%slots%", String.valueOf(profile.getMaxPreparedSlots())));
        if (newTier == 3) {
            player.sendMessage(messages.getRaw("class.evolve.success-signature"));
        }
        player.sendMessage(messages.getRaw("class.evolve.success-footer"));
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        return true;
    }

    /**
     * Has two paths. A sender with the admin permission, or an op, who names a target resets that
     * player fully. Anyone else resets their own class by spending a crystal. An admin who gives
     * no target falls through to the crystal path, and a console sender without both conditions
     * only gets the usage message.
     */
    public static boolean handleReset(CommandSender sender, String[] args, MessageManager messages) {
        if ((sender.hasPermission("warriorclasses.admin") || sender.isOp()) && args.length >= 2) {
            String targetName = args[1];
            ResolvedTarget target = resolvePlayer(targetName);
            // resolvePlayer returns null for blank or unknown names. The uuid check covers a
            // resolved target that has no id.
            if (target == null || target.uuid == null) {
                sender.sendMessage(messages.getRaw("admin.player-not-found").replace("%player%", targetName));
                return true;
            }

            // true requests the full wipe, which also clears the stored mastery of every class.
            executeClassReset(target.uuid, true);
            if (target.onlinePlayer != null) {
                // Offline targets get no notice; only the sender is told.
                target.onlinePlayer.sendMessage(messages.getRaw("admin.reset-target"));
            }
            sender.sendMessage(messages.getRaw("admin.reset-sender").replace("%player%", target.name));
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.getRaw("admin.reset-usage"));
            return true;
        }

        Player player = (Player) sender;
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile.getCurrentClass() == null) {
            messages.send(player, "class.not-chosen");
            return true;
        }

        // The reset runs only when a crystal was actually taken from the inventory. It keeps class
        // mastery and then reopens the menu so a new class can be picked.
        if (ReassignmentCrystal.consumeCrystalFromInventory(player)) {
            executeClassReset(player.getUniqueId(), false);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + "&d¡Has consumido un &lCristal de Reasignación&d! Tu clase ha sido liberada."));
            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.2f);
            ClassMenuGUI.open(player);
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getRaw("prefix") + "&cPara cambiar de clase necesitas un &d&lCristal de Reasignación&c en tu inventario."));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 1.0f);
        }
        return true;
    }

    /**
     * Clears the class and every progress counter for the UUID, then saves the profile. A null
     * profile makes this a no-op.
     */
    public static void executeClassReset(UUID uuid, boolean isFullAdminWipe) {
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(uuid);
        if (profile == null) {
            return;
        }

        WarriorClass oldClass = profile.getCurrentClass();

        // Keep mastery of the current class, or wipe the whole mastery history on an admin reset
        if (!isFullAdminWipe) {
            // Runs while the current class is still set, before it is cleared below.
            profile.saveCurrentClassMastery();
        } else {
            // Clearing the history leaves no stored mastery at all in the profile.
            profile.getMasteryHistory().clear();
        }

        // Reset Class Identity
        profile.setCurrentClass(null);
        
        // Notificar evento de cambio de clase (clase anterior -> null)
        Player onlinePlayer = Bukkit.getPlayer(uuid);
        // The change event needs a live Player, so resetting an offline player fires no event.
        if (onlinePlayer != null) {
            Bukkit.getPluginManager().callEvent(new WarriorClassChangeEvent(
                onlinePlayer,
                WarriorProfileAdapter.toApiClass(oldClass),
                null
            ));
        }
        
        // Reset Progression (Tiers, XP, Stats)
        profile.setTier(1);
        profile.setXp(0);
        profile.setWeaponExpertise(0);
        profile.setEliteMobKills(0);
        profile.setDungeonsCompleted(0);
        profile.setHasBossTrophy(false);
        
        // Clear Skills
        profile.getPreparedSkills().clear();
        
        // Clear Empowered states
        String[] empoweredSkillIds = {"retaliation-strike", "crushing-blow", "bleeding-strike", "bleed-cut", "shadow-step", "backstab", "silent-reaper"};
        // Each id is looked up in the skill registry and its empowered state for this UUID is
        // consumed according to its concrete type. This runs whatever class the player had. An id
        // missing from the registry gives null, matches no branch and is skipped.
        for (String skillId : empoweredSkillIds) {
            Skill skillToClear = WarriorClasses.getInstance().getSkills().get(skillId);
            if (skillToClear instanceof RetaliationStrikeSkill) {
                ((RetaliationStrikeSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof CrushingBlowSkill) {
                ((CrushingBlowSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof BleedingStrikeSkill) {
                ((BleedingStrikeSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof BleedCutSkill) {
                ((BleedCutSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof ShadowStepSkill) {
                ((ShadowStepSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof BackstabSkill) {
                ((BackstabSkill) skillToClear).consumeEmpowered(uuid);
            } else if (skillToClear instanceof SilentReaperSkill) {
                ((SilentReaperSkill) skillToClear).consumeEmpowered(uuid);
            }
        }

        // Saved last, so the stored profile receives every reset step together.
        WarriorClasses.getInstance().getProfileManager().saveProfile(profile);
    }
}
