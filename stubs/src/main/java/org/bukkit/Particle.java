// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit;

/** Particles show nothing here. */
public enum Particle {
    ANGRY_VILLAGER, BLOCK, COMPOSTER, CRIT, DRAGON_BREATH, DUST, ELECTRIC_SPARK, ENCHANT, ENCHANTED_HIT,
    END_ROD, EXPLOSION, FLAME, FLASH, HAPPY_VILLAGER, HEART, ITEM_SNOWBALL, LARGE_SMOKE, SMOKE, SNOWFLAKE,
    SONIC_BOOM, SOUL, SQUID_INK, SWEEP_ATTACK, TOTEM_OF_UNDYING, WARPED_SPORE, WITCH;

    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
