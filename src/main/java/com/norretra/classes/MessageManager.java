package com.norretra.classes;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Lee los mensajes de lang/messages_<language>.yml en la carpeta de datos; el idioma sale de
 * config.yml (por defecto "es").
 */
public class MessageManager {

    private final WarriorClasses plugin;
    private FileConfiguration messages;

    public MessageManager(WarriorClasses plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Vuelve a leer el archivo del idioma configurado. */
    public void reload() {
        String language = plugin.getConfig().getString("language", "es");
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/messages_" + language + ".yml"));
    }

    /**
     * The text with '&' colour codes turned into colour, without prefix and with placeholders
     * left in place; null when the key is missing.
     */
    public String getRaw(String key) {
        String text = messages.getString(key);
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Prefix plus the text, with each placeholder/value pair replaced. A missing key gives the
     * key itself.
     */
    public String get(String key, String... replacements) {
        String text = getRaw(key);
        if (text == null) return key;
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        String prefix = getRaw("prefix");
        return (prefix == null ? "" : prefix) + text;
    }

    public void send(Player player, String key, String... replacements) {
        player.sendMessage(get(key, replacements));
    }

    public String getClassDisplayName(WarriorClass warriorClass) {
        String name = getRaw("classes." + warriorClass.name().toLowerCase() + ".display_name");
        return name == null ? warriorClass.name() : name;
    }
}
