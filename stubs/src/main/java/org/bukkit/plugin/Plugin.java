// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.plugin;

/** A plugin by name; a bare one stands for a plugin that is merely present (PlaceholderAPI). */
public class Plugin {

    protected String name;
    private boolean enabled;

    public Plugin(String name) {
        this.name = name;
    }

    protected Plugin() {
    }

    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }

    void setEnabled(boolean value) { enabled = value; }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
