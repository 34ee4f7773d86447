// Stand-in for the Minecraft server API (Bukkit) for tests and the console; not the real API.
package org.bukkit.potion;

/** Ambient, particles and icon change nothing here (nothing renders). */
public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
                        boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    public PotionEffect withDuration(int ticks) {
        return new PotionEffect(type, ticks, amplifier);
    }

    @Override
    public String toString() {
        return type + " amplifier " + amplifier + ", " + duration + " ticks left";
    }
}
