// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** The materials the plugin names, plus a few common ones for the console. */
public enum Material {
    AIR, AMETHYST_SHARD, APPLE, ARROW, BLAZE_ROD, BOOK, BOW, BREAD, COBBLESTONE, COMPASS, COOKED_BEEF,
    CROSSBOW, DIAMOND, DIRT, EMERALD, ENCHANTED_BOOK, ENDER_PEARL, EXPERIENCE_BOTTLE, FIREWORK_ROCKET,
    FISHING_ROD, GOLDEN_APPLE, GRASS_BLOCK, GRAY_DYE, GRAY_STAINED_GLASS_PANE, LINGERING_POTION, MACE,
    NETHER_STAR, OAK_PLANKS, PAPER, POTION, SHIELD, SPLASH_POTION, STICK, STONE, TORCH, TRIDENT,
    WRITABLE_BOOK, WRITTEN_BOOK,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    IRON_PICKAXE, IRON_SHOVEL, IRON_HOE, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS;

    public boolean isEdible() {
        return switch (this) {
            case APPLE, BREAD, COOKED_BEEF, GOLDEN_APPLE -> true;
            default -> false;
        };
    }

    public boolean isSolid() {
        return switch (this) {
            case COBBLESTONE, DIRT, GRASS_BLOCK, OAK_PLANKS, STONE -> true;
            default -> false;
        };
    }

    public BlockData createBlockData() {
        return new BlockData();
    }

    /** Case-insensitive, "minecraft:" and spaces allowed; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
