// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffect): only what this project calls.
package org.bukkit.potion;

/** An effect of one type with a duration in ticks and a zero-based amplifier. */
public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    /**
     * The ambient, particles and icon flags are dropped here, while Bukkit's PotionEffect keeps
     * them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier,
                        boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }
}
