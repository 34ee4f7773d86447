// Stand-in for the Minecraft server's console (Bukkit API stand-in), for people, scripts and tests; not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plays the server: loads the plugin, then runs lines (the cases of run()) that say what players
 * and the console do, and prints what players see plus the plugin's log lines. Each line is echoed
 * as "> line"; a bad line prints "error: ..." and the console goes on. Lines starting with # are
 * comments. Players are named by their name, mobs by the id given at spawn.
 */
public class Console {

    private final StandInServer server;
    private final Map<String, LivingEntity> mobs = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Console(File serverDir, PrintStream out) {
        server = new StandInServer(serverDir, out);
    }

    public StandInServer server() { return server; }

    public JavaPlugin loadPlugin(ClassLoader loader) {
        plugin = server.loadPlugin(loader);
        return plugin;
    }

    public JavaPlugin loadPlugin(File jar) {
        plugin = server.loadPlugin(jar);
        return plugin;
    }

    /** Stops the server like "stop": the plugins are disabled and their async work awaited. */
    public void stop() {
        server.stop();
    }

    /** An online player by name, else a mob by its console id (dead mobs too); null when none. */
    public LivingEntity entity(String id) {
        Player player = server.getPlayerExact(id);
        return player != null ? player : mobs.get(id);
    }

    public void execute(String line) {
        server.print("> " + line);
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        if (server.isStopped()) {
            say("error: the server has stopped");
            return;
        }
        try {
            run(text, text.split("\\s+"));
        } catch (ArrayIndexOutOfBoundsException missing) {
            say("error: missing arguments in: " + text);
        } catch (NumberFormatException notNumber) {
            say("error: not a number (" + notNumber.getMessage() + ")");
        } catch (RuntimeException | ReflectiveOperationException error) {
            say("error: " + (error instanceof InvocationTargetException e ? e.getCause() : error.getMessage()));
        }
    }

    private void run(String line, String[] w) throws ReflectiveOperationException {
        switch (w[0]) {
            // Joining here fires no event, whereas a real server fires PlayerJoinEvent for each
            // player who joins.
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(w[1]));
            case "respawn" -> respawn(player(w[1]));
            case "hold" -> hold(player(w[1]), stack(w, 2));
            case "offhand" -> player(w[1]).getInventory().setItemInOffHand(stack(w, 2));
            case "give" -> noteLeftovers(player(w[1]).getInventory().addItem(stack(w, 2)));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "use" -> use(player(w[1]), w[2]);
            case "sneak" -> player(w[1]).setSneaking(onOff(w[2]));
            case "block" -> player(w[1]).setBlocking(onOff(w[2]));
            case "drop" -> drop(player(w[1]));
            case "spawn", "load" -> spawn(w);
            case "set" -> set(living(w[1]), w[2], rest(line, 3));
            case "enchant" -> enchant(living(w[1]), Integer.parseInt(w[2]));
            case "tp" -> living(w[1]).teleport(location(w, 2, living(w[1]).getLocation()));
            case "look" -> look(living(w[1]), living(w[2]));
            case "attack" -> attack(w);
            case "tick" -> {
                // Time passes only through this line, and each tick also sleeps 50 ms; a real
                // server ticks twenty times a second by itself.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
            }
            case "info" -> info(w[1], living(w[1]));
            case "inv" -> list("[inv " + w[1] + "] ", player(w[1]).getInventory());
            case "menu" -> menu(player(w[1]));
            case "papi" -> say("[papi] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(w[1]), rest(line, 2)));
            case "api" -> api(w[1]);
            case "stop" -> stop();
            default -> {
                if (line.startsWith("/")) {
                    server.dispatch(server.getConsoleSender(), line.substring(1));
                } else if (w.length > 1 && w[1].startsWith("/")) {
                    // The command runs straight away, with no PlayerCommandPreprocessEvent first,
                    // which a real server fires before a player's command.
                    server.dispatch(player(w[0]), rest(line, 1).substring(1));
                } else {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
            }
        }
    }

    private void say(String text) {
        server.print(text);
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** The text after the first n words. */
    private static String rest(String line, int n) {
        return line.split("\\s+", n + 1)[n];
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private LivingEntity living(String id) {
        LivingEntity entity = entity(id);
        if (entity == null) throw new IllegalArgumentException("unknown id " + id);
        return entity;
    }

    private static boolean onOff(String word) {
        if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("on or off, not " + word);
        return word.equals("on");
    }

    private static ItemStack stack(String[] w, int at) {
        Material material = Material.matchMaterial(w[at]);
        if (material == null) throw new IllegalArgumentException("unknown material " + w[at]);
        return new ItemStack(material, w.length > at + 1 ? Integer.parseInt(w[at + 1]) : 1);
    }

    private Location location(String[] w, int at, Location view) {
        return new Location(server.getWorld(), Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]),
                Double.parseDouble(w[at + 2]), view.getYaw(), view.getPitch());
    }

    private void noteLeftovers(Map<Integer, ItemStack> leftovers) {
        leftovers.values().forEach(item -> say("note: no room for " + item));
    }

    private void respawn(Player player) {
        if (!player.isDead()) throw new IllegalArgumentException(player.getName() + " is not dead");
        player.teleport(new Location(server.getWorld(), 0, 64, 0));
        player.respawn();
    }

    /** A new stack in the main hand; what was there goes into the inventory. */
    private void hold(Player player, ItemStack item) {
        PlayerInventory inventory = player.getInventory();
        ItemStack old = inventory.getItem(0);
        inventory.setItemInMainHand(item);
        if (old != null) noteLeftovers(inventory.addItem(old));
    }

    private void click(Player player, int rawSlot) {
        Inventory open = player.getOpenInventory();
        // In this stub an open inventory is an Inventory, or null when none is open; Bukkit's
        // getOpenInventory gives an InventoryView, and the player's crafting view when nothing
        // else is open.
        if (open == null) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        call(new InventoryClickEvent(player, open, rawSlot));
    }

    private void use(Player player, String side) {
        Action action = switch (side) {
            case "right" -> Action.RIGHT_CLICK_AIR;
            case "left" -> Action.LEFT_CLICK_AIR;
            default -> throw new IllegalArgumentException("right or left, not " + side);
        };
        call(new PlayerInteractEvent(player, action, player.getInventory().getItem(0), EquipmentSlot.HAND));
    }

    private void drop(Player player) {
        ItemStack held = player.getInventory().getItem(0);
        if (held == null) throw new IllegalArgumentException(player.getName() + " holds nothing");
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item(player.getLocation(), held.clone()));
        call(event);
        // The whole held stack leaves the hand, as Ctrl+Q drops it in the game; a plain press of
        // the drop key there drops one item.
        if (!event.isCancelled()) player.getInventory().setItemInMainHand(null);
    }

    private void spawn(String[] w) {
        EntityType type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
        String id = w[2];
        Location at = location(w, 3, new Location(server.getWorld(), 0, 0, 0));
        if (entity(id) != null) throw new IllegalArgumentException("the id " + id + " is taken");
        LivingEntity mob = server.getWorld().addMob(type, at);
        List<String> flags = Arrays.asList(w).subList(6, w.length);
        // setFromMobSpawner is only in this stub; in Bukkit, fromMobSpawner() can only be read,
        // and the server sets it when a spawner makes the mob.
        mob.setFromMobSpawner(flags.contains("spawner"));
        mob.setAI(!flags.contains("noai"));
        mobs.put(id, mob);
        if (w[0].equals("load")) {
            call(new EntitiesLoadEvent(new ArrayList<>(List.of(mob))));
            return;
        }
        CreatureSpawnEvent event = new CreatureSpawnEvent(mob);
        call(event);
        if (event.isCancelled()) {
            mob.remove();
            mobs.remove(id);
            say("[spawn] " + id + " was cancelled");
        }
    }

    private void set(LivingEntity target, String what, String value) {
        switch (what) {
            case "health" -> target.setHealth(Double.parseDouble(value));
            case "name" -> target.setCustomName(value);
            // setAttackCooldown is only in this stub; Bukkit has no setter for the attack charge
            // and only reads it through getAttackCooldown.
            case "charge" -> asPlayer(target).setAttackCooldown(Float.parseFloat(value));
            case "level" -> asPlayer(target).setLevel(Integer.parseInt(value));
            case "max_health", "attack_damage", "armor", "knockback_resistance" -> target.getAttribute(
                    Attribute.valueOf("GENERIC_" + what.toUpperCase(Locale.ROOT))).setBaseValue(Double.parseDouble(value));
            default -> throw new IllegalArgumentException("cannot set " + what);
        }
    }

    private static Player asPlayer(LivingEntity entity) {
        if (entity instanceof Player player) return player;
        throw new IllegalArgumentException(entity.getName() + " is not a player");
    }

    /** An IRON_SWORD with that many distinct enchantments in the main hand. */
    private void enchant(LivingEntity target, int count) {
        Enchantment[] all = Enchantment.values();
        if (count < 0 || count > all.length) throw new IllegalArgumentException("0 to " + all.length + " enchantments");
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = sword.getItemMeta();
        for (int i = 0; i < count; i++) {
            meta.addEnchant(all[i], 1, true);
        }
        sword.setItemMeta(meta);
        target.getEquipment().setItemInMainHand(sword);
    }

    /** Turns the viewer from its eye to the middle of the other's box. */
    private void look(LivingEntity viewer, LivingEntity other) {
        Location view = viewer.getLocation();
        view.setDirection(other.getLocation().add(0, 0.9, 0).toVector().subtract(viewer.getEyeLocation().toVector()));
        viewer.teleport(view);
    }

    private void attack(String[] w) {
        LivingEntity attacker = living(w[1]);
        LivingEntity target = living(w[2]);
        if (attacker.isDead() || target.isDead()) throw new IllegalArgumentException("the dead do not fight");
        double damage = w.length > 3 ? Double.parseDouble(w[3])
                : attacker.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue();
        double before = target.getHealth();
        target.damage(damage, attacker);
        say(String.format(Locale.ROOT, "[attack] %s health %.1f -> %.1f%s", w[2], before, target.getHealth(),
                target.isDead() ? " (dead)" : ""));
    }

    private void info(String id, LivingEntity e) {
        String tag = "[info " + id + "] ";
        say(tag + e.getType() + (e.getCustomName() == null ? "" : " \"" + e.getCustomName() + "\"")
                + String.format(Locale.ROOT, " health %.1f/%.1f at ", e.getHealth(),
                e.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) + e.getLocation()
                + (e.isDead() ? " dead" : " alive") + (e.hasAI() ? "" : " noai") + (e.fromMobSpawner() ? " spawner" : ""));
        say(tag + "effects: " + e.getActivePotionEffects() + (e instanceof Monster m ? ", target: " + m.getTarget() : ""));
        // getMetadataKeys is only in this stub; Bukkit's Metadatable cannot list keys and only
        // looks up, sets or removes metadata by a given key.
        say(tag + "metadata: " + e.getMetadataKeys() + ", data: " + e.getPersistentDataContainer()
                + (e instanceof Player p ? ", item cooldowns: " + p.getItemCooldowns() : ""));
    }

    /** Non-empty slots as "slot: MATERIAL xN "name" [lore | lore]"; equal neighbours as "from-to: ...". */
    private void list(String tag, Inventory inventory) {
        ItemStack[] items = inventory.getContents();
        boolean any = false;
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            int last = slot;
            while (last + 1 < items.length && items[slot].isSimilar(items[last + 1])
                    && items[slot].getAmount() == items[last + 1].getAmount()) {
                last++;
            }
            say(tag + (last > slot ? slot + "-" + last : String.valueOf(slot)) + ": " + items[slot]);
            slot = last;
            any = true;
        }
        if (inventory instanceof PlayerInventory own && own.getItemInOffHand().getType() != Material.AIR) {
            say(tag + "offhand: " + own.getItemInOffHand());
            any = true;
        }
        if (!any) say(tag + "empty");
    }

    private void menu(Player player) {
        String tag = "[menu " + player.getName() + "] ";
        Inventory open = player.getOpenInventory();
        if (open == null) {
            say(tag + "no inventory open");
            return;
        }
        say(tag + open.getTitle() + " (" + open.getSize() + " slots)");
        list(tag, open);
    }

    /** What WarriorClassesAPI.getProfile gives another plugin for that player. */
    private void api(String name) throws ReflectiveOperationException {
        if (plugin == null) throw new IllegalStateException("no plugin loaded");
        Class<?> api = Class.forName("com.norretra.classes.api.WarriorClassesAPI", true, plugin.getClass().getClassLoader());
        Method getProfile = api.getMethod("getProfile", UUID.class);
        Object profile = getProfile.invoke(null, server.getOfflinePlayer(name).getUniqueId());
        say("[api " + name + "]" + (profile == null ? " null" : StandInServer.describe(profile, getProfile.getReturnType().getMethods())));
    }

    /** java standin.Console [plugin jar]: lines from standard input; the end of input stops the server. */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Console console = new Console(new File(System.getProperty("user.dir")), out);
        try {
            if (args.length == 0) throw new IllegalArgumentException("no plugin jar given");
            console.loadPlugin(new File(args[0]));
        } catch (RuntimeException error) {
            out.println("error: " + error.getMessage());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.server.isStopped() && (line = in.readLine()) != null) {
            console.execute(line);
        }
        console.stop();
    }
}
