/*
 * Replaces a player's prepared skills with the ones named after the command, resolving each
 * argument to a skill id and handing it to the plugin's prepareSkill in the order typed.
 */
package com.norretra.classes;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /fl <habilidad> [habilidad...]: vacía las habilidades preparadas y prepara las nombradas en
 * orden, con las mismas comprobaciones que /skill prepare.
 */
public class FastLoadoutCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        // Returning true for non-players and for the empty case marks the command handled, so
        // Bukkit prints no usage line of its own.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.get("class.player-only"));
            return true;
        }
        if (args.length == 0) {
            messages.send(player, "skill.fastloadout-usage");
            return true;
        }

        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        // The empty list is saved before any name is looked at, so a command naming only unknown
        // skills still leaves the player with nothing prepared.
        profile.getPreparedSkills().clear();
        WarriorClasses.getInstance().getProfileManager().saveProfile(profile);

        for (String name : args) {
            String skillId = SkillCommand.resolveSkillId(name);
            // An unknown name is reported and skipped; names after it are still prepared.
            if (skillId == null) {
                messages.send(player, "skill.unknown");
                continue;
            }
            WarriorClasses.getInstance().prepareSkill(player, skillId);
        }
        return true;
    }
}
