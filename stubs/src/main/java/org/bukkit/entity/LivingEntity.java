// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only what this project calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health (20 by default, capped by MAX_HEALTH) and potion effects. */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;

    protected LivingEntity(UUID uuid, Location location) {
        super(uuid, location);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20.0));
        this.health = 20.0;
    }

    public double getHealth() {
        return health;
    }

    /** @throws IllegalArgumentException when health is below 0 or above the maximum health */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + ", but was " + health);
        }
        this.health = health;
    }

    /** @return the attribute, or null when this entity has none of that kind */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** Replaces any effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    /** @return a copy of the active effects */
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }
}
