// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
