// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class MetadataValue {

    private final Plugin owningPlugin;
    private final Object value;

    protected MetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public Plugin getOwningPlugin() { return owningPlugin; }
    public String asString() { return value == null ? "" : value.toString(); }
}
