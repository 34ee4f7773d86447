// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.entity;

/** Kinds: o = not alive, l = living, m = monster, b = boss (a monster too). */
public enum EntityType {
    PLAYER('l'), SNOWBALL('o'), ITEM('o'),
    CHICKEN('l'), COW('l'), HORSE('l'), PHANTOM('l'), PIG('l'), SHEEP('l'), SKELETON_HORSE('l'), VILLAGER('l'),
    WOLF('l'), ZOMBIE_HORSE('l'),
    BLAZE('m'), CAVE_SPIDER('m'), CREEPER('m'), DROWNED('m'), ENDERMAN('m'), HUSK('m'), PILLAGER('m'),
    SKELETON('m'), SPIDER('m'), STRAY('m'), VINDICATOR('m'), WITCH('m'), WITHER_SKELETON('m'), ZOGLIN('m'),
    ZOMBIE('m'), ZOMBIE_VILLAGER('m'), ZOMBIFIED_PIGLIN('m'),
    WITHER('b'), ENDER_DRAGON('b');

    private final char kind;

    EntityType(char kind) {
        this.kind = kind;
    }

    public boolean isAlive() { return kind != 'o'; }

    /** Stand-in only: made as a Monster. */
    public boolean isHostile() { return kind == 'm' || kind == 'b'; }

    /** Stand-in only: made as a Boss. */
    public boolean isBoss() { return kind == 'b'; }
}
