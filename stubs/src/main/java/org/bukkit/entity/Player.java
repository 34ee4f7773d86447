// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

/**
 * What a player sees is printed: chat as "[Name] text", the action bar as "[Name actionbar] text",
 * an opened inventory as "[Name opens] title".
 */
public class Player extends HumanEntity implements OfflinePlayer, CommandSender, InventoryHolder {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private final Spigot spigot = new Spigot();
    private Inventory openInventory;
    private boolean op;
    private boolean sneaking;
    private boolean blocking;
    private float attackCooldown = 1f;
    private int level;

    public Player(String name, UUID uniqueId, Location location) {
        super(EntityType.PLAYER, uniqueId, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return getWorld().getPlayers().contains(this); }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    /** True: a player object exists only once the name has joined. */
    @Override
    public boolean hasPlayedBefore() { return true; }

    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    @Override
    public boolean hasPermission(String node) { return op; }

    @Override
    public void sendMessage(String text) {
        getServer().print("[" + name + "] ", text);
    }

    public Spigot spigot() { return spigot; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public void openInventory(Inventory opened) {
        openInventory = opened;
        getServer().print("[" + name + " opens] " + opened.getTitle());
    }

    /** Stand-in only: the inventory open now (not the player's own), or null. */
    public Inventory getOpenInventory() { return openInventory; }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean value) { sneaking = value; }
    public boolean isBlocking() { return blocking; }

    /** Stand-in only: raises or lowers the shield. */
    public void setBlocking(boolean value) { blocking = value; }

    public float getAttackCooldown() { return attackCooldown; }

    /** Stand-in only: the charge of the next swing, 0 to 1. */
    public void setAttackCooldown(float value) { attackCooldown = value; }

    public int getLevel() { return level; }
    public void setLevel(int value) { level = value; }

    public void setCooldown(Material material, int ticks) {
        if (ticks > 0) cooldowns.put(material, ticks); else cooldowns.remove(material);
    }

    /** Stand-in only: the item cooldowns running now, in ticks left. */
    public Map<Material, Integer> getItemCooldowns() { return new EnumMap<>(cooldowns); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Stand-in only: a dead player comes back at full health (PlayerRespawnEvent). */
    public void respawn() {
        revive();
        getServer().getPluginManager().callEvent(new PlayerRespawnEvent(this));
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    public class Spigot {

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) {
                getServer().print("[" + name + " actionbar] ", text);
            } else {
                Player.this.sendMessage(text);
            }
        }
    }
}
