/*
 * Handles the skill command for players: with no arguments it opens the skill menu. A first
 * argument of prepare or unprepare, or its localized keyword, prepares or unprepares the named
 * skill, and any other input is used as a skill name to cast. resolveSkillId turns names into
 * skill ids, and other classes in the package can also call it.
 */
package com.norretra.classes;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SkillCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get a plain message; every branch returns true, so the server prints
        // no usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by a player.");
            return true;
        }
        if (args.length == 0) {
            SkillMenuGUI.open(player);
            return true;
        }

        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        String first = args[0].toLowerCase();
        // Both the English word and the localized keyword are accepted, compared in lower case.
        String prepareKeyword = messages.getRaw("skill.keyword-prepare").toLowerCase();
        String unprepareKeyword = messages.getRaw("skill.keyword-unprepare").toLowerCase();

        if (first.equals("prepare") || first.equals(prepareKeyword)) {
            if (args.length < 2) {
                messages.send(player, "skill.prepare-usage");
                return true;
            }
            // The remaining arguments are rejoined so multi-word names work; for example, prepare
            // shadow step becomes the input shadow step.
            String skillId = resolveSkillId(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            if (skillId == null) {
                messages.send(player, "skill.unknown");
                return true;
            }
            WarriorClasses.getInstance().prepareSkill(player, skillId);
            return true;
        }

        if (first.equals("unprepare") || first.equals(unprepareKeyword)) {
            if (args.length < 2) {
                messages.send(player, "skill.prepare-usage");
                return true;
            }
            String skillId = resolveSkillId(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            if (skillId == null) {
                messages.send(player, "skill.unknown");
                return true;
            }
            WarriorClasses.getInstance().unprepareSkill(player, skillId);
            return true;
        }

        String skillId = resolveSkillId(String.join(" ", args));
        if (skillId == null) {
            messages.send(player, "skill.unknown");
            return true;
        }

        WarriorClasses.getInstance().useSkill(player, skillId);
        return true;
    }

    /**
     * Returns the first skill id, in registry key order, whose id with hyphens turned into spaces,
     * or whose alias message, equals the input after LocalizedInput.normalize; for example,
     * shadow-step is compared as shadow step. If nothing matches, the lowercased input is tried as
     * a literal id, and null means unknown.
     */
    static String resolveSkillId(String input) {
        String normalizedInput = LocalizedInput.normalize(input);
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();

        for (String skillId : WarriorClasses.getInstance().getSkills().keySet()) {
            String canonicalEnglish = skillId.replace('-', ' ');
            if (LocalizedInput.normalize(canonicalEnglish).equals(normalizedInput)) {
                return skillId;
            }
            String alias = messages.getRaw("skills." + skillId + ".alias");
            if (alias != null && LocalizedInput.normalize(alias).equals(normalizedInput)) {
                return skillId;
            }
        }

        // Fallback: the skill ID typed literally.
        String directId = input.toLowerCase();
        if (WarriorClasses.getInstance().getSkills().containsKey(directId)) {
            return directId;
        }

        return null;
    }
}
