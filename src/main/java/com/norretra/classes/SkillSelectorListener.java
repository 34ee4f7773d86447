/*
 * Bukkit listener that turns a specially named item into a skill cycler and any other held item
 * into a trigger for the selected skill. Clicks with the selector advance SkillRotationManager and
 * show the result on the action bar. Right clicks with ordinary items cast the selected skill
 * through WarriorClasses.useSkill. The drop, death and respawn handlers keep the selector tied to
 * its owner: it cannot be dropped, it leaves death drops, and it is given back after respawn. An
 * item counts as a selector only when both its configured material and its display name match, so
 * createSelectorItem and isSelectorItem must stay in step.
 */
package com.norretra.classes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SkillSelectorListener implements Listener {

    /**
     * LOW priority runs ahead of normal-priority listeners, so they see the cancellation made for
     * selector clicks.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only main-hand events are handled, so one click fires one rotation instead of a second
        // one for the off-hand event.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Action action = event.getAction();
        // Physical actions such as stepping on pressure plates fall through here and are ignored.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK &&
            action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand neither rotates nor casts.
        if (item == null || item.getType() == Material.AIR) return;

        // Check if it's a selector item
        if (isSelectorItem(item)) {
            // The event is cancelled before the profile checks, so the selector never performs its
            // vanilla use, even when rotation is refused.
            event.setCancelled(true); // Prevent item usage/interaction

            PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
            if (profile == null || profile.getCurrentClass() == null) {
                WarriorClasses.getInstance().getMessageManager().send(player, "class.not-chosen");
                return;
            }

            // This check gives the player a message; without it, rotateNext would return null and
            // the click would do nothing visible.
            if (profile.getPreparedSkills().isEmpty()) {
                WarriorClasses.getInstance().getMessageManager().send(player, "skill.not-prepared");
                return;
            }

            // Both left and right clicks with the selector rotate.
            String nextSkill = WarriorClasses.getInstance().getSkillRotationManager().rotateNext(player.getUniqueId());
            if (nextSkill != null) {
                // An empty string means the empty slot after the last prepared skill was reached.
                if (nextSkill.isEmpty()) {
                    String msg = ChatColor.translateAlternateColorCodes('&', "&8[&6WarriorClasses&8] &e&lNinguna habilidad seleccionada");
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                } else {
                    String displayName = WarriorClasses.getInstance().getMessageManager().getRaw("skills." + nextSkill + ".display_name");
                    // When no display name is configured for the skill, its raw id is shown
                    // instead.
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = nextSkill;
                    }
                    String rotatingMsg = WarriorClasses.getInstance().getMessageManager().get("skillselector.rotating", "%skill%", displayName);
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(rotatingMsg));
                }
            }
            return;
        }

        // Allow vanilla interactions (like eating, shooting bows, throwing items).
        // This prevents overriding vanilla item actions with skills.
        if (isVanillaActionItem(item.getType())) {
            return;
        }

        // If it's the reassignment crystal, we don't handle it here simply to not override functionality.
        if (isReassignmentCrystal(item)) {
            return;
        }

        // It's a regular item held in hand.
        // Let's use the selected active skill!
        String activeSkill = WarriorClasses.getInstance().getSkillRotationManager().getActiveSkill(player.getUniqueId());
        if (activeSkill != null && !activeSkill.isEmpty()) {
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                WarriorClasses.getInstance().useSkill(player, activeSkill);
            }
        }
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();
        // Drops are cancelled so the selector stays in the inventory.
        if (isSelectorItem(item)) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§c[WarriorClasses] §7No puedes tirar tu Selector de Habilidades.");
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Remove selector items from drops
        Iterator<ItemStack> it = event.getDrops().iterator();
        // The iterator's remove is used because the drops list is changed while it is being looped
        // over.
        while (it.hasNext()) {
            ItemStack drop = it.next();
            if (isSelectorItem(drop)) {
                it.remove();
            }
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());
        if (profile != null && profile.getCurrentClass() != null) {
            // Delay giving item by 5 ticks
            WarriorClasses.getInstance().getServer().getScheduler().runTaskLater(WarriorClasses.getInstance(), () -> {
                giveSelectorItem(player);
            }, 5L);
        }
    }

    /**
     * Reads and parses the selector item material from config.yml.
     */
    public static Material getSelectorMaterial() {
        String configuredMat = WarriorClasses.getInstance().getConfig().getString("skills.selector-item.material", "COMPASS");
        // A name that matchMaterial cannot resolve gives null, which falls back to COMPASS, just
        // like a missing config key.
        Material selectorMaterial = Material.matchMaterial(configuredMat);
        return selectorMaterial != null ? selectorMaterial : Material.COMPASS;
    }

    // Helper methods for checking Skill Selector Item
    public static boolean isSelectorItem(ItemStack item) {
        // The material is read from config on each call, so after a material change, selectors of
        // the old material no longer count.
        return isSelectorItem(item, getSelectorMaterial());
    }

    public static boolean isSelectorItem(ItemStack item, Material expectedMaterial) {
        if (item == null || item.getType() != expectedMaterial) {
            return false;
        }
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        // The display name must equal the name createSelectorItem gives exactly, colour codes included.
        return meta.hasDisplayName() && meta.getDisplayName().equals(getSelectorName());
    }

    /** The message text for the selector's name, or a built-in name when it is missing or empty. */
    private static String getSelectorName() {
        String name = WarriorClasses.getInstance().getMessageManager().getRaw("skillselector.item-name");
        if (name == null || name.isEmpty()) {
            // This built-in name is used only when the message lookup is null or empty.
            name = "§aSelector de Habilidades";
        }
        return name;
    }

    /**
     * Creates the configured Selector item stack.
     */
    public static ItemStack createSelectorItem() {
        Material mat = getSelectorMaterial();
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getSelectorName());
            List<String> lore = new ArrayList<>();
            lore.add("§7Haz clic para rotar tus habilidades.");
            lore.add("§8[Ítem protegido de clase]");
            meta.setLore(lore);
            // The meta has to be set back on the stack for the name and lore to take effect.
            item.setItemMeta(meta);
        }
        return item;
    }

    public static void giveSelectorItem(Player player) {
        Material mat = getSelectorMaterial();
        // Check if player already has it
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (isSelectorItem(invItem, mat)) {
                // The early return keeps repeated respawns from stacking extra selectors.
                return;
            }
        }
        player.getInventory().addItem(createSelectorItem());
    }

    private boolean isReassignmentCrystal(ItemStack item) {
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        String crystalName = WarriorClasses.getInstance().getConfig().getString("reassignment-crystal.name");
        // A missing config name gives null, and equals(null) is false, so no item then counts as
        // the crystal.
        return meta.hasDisplayName() && meta.getDisplayName().equals(crystalName);
    }

    private boolean isVanillaActionItem(Material mat) {
        // isEdible covers every food in one check, and the listed materials are the other items
        // whose right-click has its own vanilla use.
        return mat.isEdible() || 
               mat == Material.BOW || 
               mat == Material.CROSSBOW || 
               mat == Material.TRIDENT || 
               mat == Material.ENDER_PEARL || 
               mat == Material.SPLASH_POTION || 
               mat == Material.LINGERING_POTION || 
               mat == Material.POTION ||
               mat == Material.EXPERIENCE_BOTTLE ||
               mat == Material.FIREWORK_ROCKET ||
               mat == Material.SHIELD ||
               mat == Material.WRITTEN_BOOK ||
               mat == Material.WRITABLE_BOOK;
    }
}
