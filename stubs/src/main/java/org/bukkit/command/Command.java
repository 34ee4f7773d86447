// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.command;

import org.bukkit.configuration.ConfigurationSection;

/** A command declared in plugin.yml. */
public class Command {

    private final String name;
    private final String usage;
    private CommandExecutor executor;

    public Command(String name, ConfigurationSection declaration) {
        this.name = name;
        this.usage = declaration == null ? "/" + name : declaration.getString("usage", "/" + name);
    }

    public String getName() { return name; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Runs the executor; when it returns false, sends the usage line(s), as a server does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        for (String line : usage.replace("<command>", label).split("\n")) {
            sender.sendMessage(line);
        }
        return false;
    }
}
