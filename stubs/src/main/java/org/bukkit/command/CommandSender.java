// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String text);

    boolean hasPermission(String node);

    boolean isOp();

    String getName();
}
