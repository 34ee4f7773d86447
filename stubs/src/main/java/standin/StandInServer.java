// Stand-in for the Minecraft server (behind the Bukkit API stand-in), for tests and the console; not a real server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * One server with one world "world", its plugins in directory/plugins/name/. Making one
 * points Bukkit at it. A bare PlaceholderAPI plugin is present. Everything shown goes to out, with
 * colour codes stripped; events not from org.bukkit print as "[event] Name property=value ...".
 */
public class StandInServer implements Server {

    private final File directory;
    private final PrintStream out;
    private final World world = new World("world", this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this) {
        @Override
        public void callEvent(Event event) {
            if (!event.getClass().getName().startsWith("org.bukkit.")) {
                print("[event] " + event.getClass().getSimpleName() + describe(event, event.getClass().getDeclaredMethods()));
            }
            super.callEvent(event);
        }
    };
    private final Map<String, String> seenNames = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String text) {
            print("[CONSOLE] ", text);
        }

        @Override
        public boolean hasPermission(String node) { return true; }

        @Override
        public boolean isOp() { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };
    private boolean stopped;

    public StandInServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        try {
            if (usercache().exists()) Files.readAllLines(usercache().toPath()).forEach(n -> seenNames.put(n.toLowerCase(Locale.ROOT), n));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        Bukkit.setServer(this);
        Plugin placeholderApi = new Plugin("PlaceholderAPI");
        pluginManager.addPlugin(placeholderApi);
        pluginManager.enablePlugin(placeholderApi);
    }

    /** The UUID an offline-mode server gives a name, so a rejoin keeps its profile. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** " key=value" for each public no-arg getX/isX/hasX of the methods, by key; entities by name. */
    public static String describe(Object target, Method[] methods) {
        Map<String, Object> values = new TreeMap<>();
        for (Method method : methods) {
            String name = method.getName();
            if (method.getParameterCount() > 0 || Modifier.isStatic(method.getModifiers())
                    || !Modifier.isPublic(method.getModifiers()) || name.equals("getHandlers")
                    || !name.matches("(get|is|has)[A-Z].*")) {
                continue;
            }
            int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            String key = start == 0 ? name : Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
            try {
                method.trySetAccessible();
                values.put(key, method.invoke(target));
            } catch (ReflectiveOperationException error) {
                values.put(key, "?");
            }
        }
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(' ').append(key).append('=').append(value));
        return text.toString();
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld() { return world; }
    public CommandSender getConsoleSender() { return console; }
    public boolean isStopped() { return stopped; }

    @Override
    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    private static <T> T first(List<T> items, Predicate<T> test) {
        return items.stream().filter(test).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return first(world.getPlayers(), p -> p.getName().equalsIgnoreCase(name));
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        String prefix = name.toLowerCase(Locale.ROOT);
        return exact != null ? exact : first(world.getPlayers(), p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix));
    }

    @Override
    public Player getPlayer(UUID id) {
        return first(world.getPlayers(), p -> p.getUniqueId().equals(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new Offline(seenNames.getOrDefault(name.toLowerCase(Locale.ROOT), name));
    }

    @Override
    public Entity getEntity(UUID id) {
        return first(world.getEntities(), e -> e.getUniqueId().equals(id));
    }

    /** A player comes online at 0 64 0 facing +z (no event: the plugin listens to none). */
    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player player = new Player(name, offlineUuid(name), new Location(world, 0, 64, 0));
        player.setOp(op);
        world.addEntity(player);
        if (seenNames.put(name.toLowerCase(Locale.ROOT), name) == null) {
            try {
                Files.writeString(usercache().toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        return player;
    }

    /** The names that have joined, one a line, kept across restarts as a real server keeps them. */
    private File usercache() {
        return new File(directory, "usercache.txt");
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.remove();
    }

    /** Loads the plugin whose plugin.yml, classes and resources the loader has, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        try {
            JavaPlugin plugin = JavaPlugin.load(this, loader, new File(directory, "plugins"));
            pluginManager.addPlugin(plugin);
            pluginManager.enablePlugin(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException error) {
            throw new IllegalStateException("Could not load the plugin: " + error, error);
        }
    }

    /** Loads a plugin jar as a server does: its own class loader over this one. */
    public JavaPlugin loadPlugin(File jar) {
        if (!jar.isFile()) throw new IllegalArgumentException("No plugin jar at " + jar);
        try {
            return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        } catch (MalformedURLException error) {
            throw new IllegalArgumentException(error);
        }
    }

    /** Runs a command line (no leading slash) as the sender types it. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0];
        Command command = null;
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (command == null && plugin.isEnabled() && plugin instanceof JavaPlugin javaPlugin) {
                command = javaPlugin.getCommand(label);
            }
        }
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable error) {
            sender.sendMessage("An internal error occurred while running /" + label + ".");
            report("Unhandled exception running /" + label, error);
        }
    }

    /** One tick of 50 ms wall time: async work is awaited, entities tick, then the due tasks run. */
    public void tick() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        scheduler.awaitAsync();
        world.tick();
        scheduler.tick();
    }

    /** Waits for async work, then disables the plugins (last loaded first) and waits again. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        scheduler.awaitAsync();
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
        scheduler.shutdown();
    }

    /** A player known by name only; online while a player with its UUID is. */
    private class Offline implements OfflinePlayer {

        private final String name;

        Offline(String name) {
            this.name = name;
        }

        @Override
        public UUID getUniqueId() { return offlineUuid(name); }

        @Override
        public String getName() { return name; }

        @Override
        public boolean isOnline() { return getPlayer() != null; }

        @Override
        public boolean hasPlayedBefore() { return seenNames.containsKey(name.toLowerCase(Locale.ROOT)); }

        @Override
        public Player getPlayer() { return StandInServer.this.getPlayer(getUniqueId()); }
    }
}
