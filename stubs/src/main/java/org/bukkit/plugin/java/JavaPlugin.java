// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A plugin loaded from a class loader that holds its plugin.yml, classes and resources. Its log
 * lines print as "[name] message", from WARNING up as "[name] WARNING: message".
 */
public class JavaPlugin extends Plugin {

    private Server server;
    private ClassLoader classLoader;
    private File dataFolder;
    private Logger logger;
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private FileConfiguration config;

    public JavaPlugin() {
    }

    /**
     * Stand-in only: reads plugin.yml from the loader, makes the main class and gives it its name,
     * data folder (pluginsFolder/name), logger and the commands plugin.yml declares. Not enabled yet.
     */
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder)
            throws IOException, ReflectiveOperationException {
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml in the plugin");
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String main = description.getString("main");
        JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        plugin.name = description.getString("name");
        plugin.server = server;
        plugin.classLoader = loader;
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        plugin.logger = new Logger(plugin.name, null) {
            @Override
            public void log(LogRecord record) {
                String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel() + ": " : "";
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                server.print("[" + getName() + "] " + level + record.getMessage() + thrown);
            }
        };
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            for (String command : declared.getKeys(false)) {
                plugin.commands.put(command.toLowerCase(Locale.ROOT),
                        new Command(command, declared.getConfigurationSection(command)));
            }
        }
        return plugin;
    }

    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    /** A command plugin.yml declares, else null. */
    public Command getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Copies a resource of the plugin into the data folder; keeps an existing file unless replace. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        try (InputStream in = classLoader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The plugin has no resource " + path);
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException error) {
            logger.log(Level.SEVERE, "Could not save " + path, error);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
