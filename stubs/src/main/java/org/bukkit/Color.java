// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

public final class Color {

    public static final Color RED = new Color(0xFF0000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }
}
