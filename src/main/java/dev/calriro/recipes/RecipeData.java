/*
 * Holds an immutable snapshot of one recipe's settings: its key, type and result, plus optional
 * permission, cooldown and craft limits with their messages, sound and particle effects,
 * auto-unlock triggers and free-form extra data. Values are collected on the nested Builder, which
 * is obtained from builder() with the three required values and finished with build(). The
 * constructor then copies the collections out of the builder. The has* helpers turn raw values
 * into on/off checks, so zero, negative, null or empty settings count as disabled.
 */
package dev.calriro.recipes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

/**
 * Per-recipe metadata shared across recipe types.
 */
public final class RecipeData {

    private final NamespacedKey key;
    private final String type;
    private final ItemStack result;

    // Display + UX
    private final List<String> ingredientSummary;

    // Permission
    private final String permission;
    private final String permissionDenyMessage;

    // Limits
    private final int cooldownSeconds;
    private final int maxCrafts;
    private final String cooldownMessage;
    private final String maxCraftsMessage;

    // Effects
    private final Sound sound;
    private final float soundVolume;
    private final float soundPitch;
    private final Particle particle;
    private final int particleCount;

    // Auto-link
    private final List<String> autoUnlockOn;

    // Per-recipe escape hatch
    private final Map<String, Object> extraData;

    /**
     * Null collections become empty ones, and non-null ones are copied. Later changes to the
     * builder's lists or map therefore never reach this object.
     */
    private RecipeData(Builder b) {
        this.key = b.key;
        this.type = b.type;
        this.result = b.result;
        // List.copyOf makes an unmodifiable copy and throws if any element is null. Map.copyOf
        // below behaves the same for null keys or values.
        this.ingredientSummary = b.ingredientSummary == null ? Collections.emptyList() : List.copyOf(b.ingredientSummary);
        this.permission = b.permission;
        this.permissionDenyMessage = b.permissionDenyMessage;
        this.cooldownSeconds = b.cooldownSeconds;
        this.maxCrafts = b.maxCrafts;
        this.cooldownMessage = b.cooldownMessage;
        this.maxCraftsMessage = b.maxCraftsMessage;
        this.sound = b.sound;
        this.soundVolume = b.soundVolume;
        this.soundPitch = b.soundPitch;
        this.particle = b.particle;
        this.particleCount = b.particleCount;
        this.autoUnlockOn = b.autoUnlockOn == null ? Collections.emptyList() : List.copyOf(b.autoUnlockOn);
        this.extraData = b.extraData == null ? Collections.emptyMap() : Map.copyOf(b.extraData);
    }

    public NamespacedKey key() { return key; }
    public String type() { return type; }
    /**
     * A clone is returned so that callers changing the stack they get back cannot alter the stored
     * result.
     */
    public ItemStack result() { return result.clone(); }
    public List<String> ingredientSummary() { return ingredientSummary; }

    public String permission() { return permission; }
    public String permissionDenyMessage() { return permissionDenyMessage; }
    public int cooldownSeconds() { return cooldownSeconds; }
    public int maxCrafts() { return maxCrafts; }
    public String cooldownMessage() { return cooldownMessage; }
    public String maxCraftsMessage() { return maxCraftsMessage; }

    public Sound sound() { return sound; }
    public float soundVolume() { return soundVolume; }
    public float soundPitch() { return soundPitch; }
    public Particle particle() { return particle; }
    public int particleCount() { return particleCount; }

    public List<String> autoUnlockOn() { return autoUnlockOn; }
    public Map<String, Object> extraData() { return extraData; }

    /**
     * An empty permission string counts the same as none.
     */
    public boolean hasPermission() { return permission != null && !permission.isEmpty(); }
    /**
     * Cooldowns and craft limits are active only when above zero. The builder's default of 0, or
     * any negative value, turns them off.
     */
    public boolean hasCooldown() { return cooldownSeconds > 0; }
    public boolean hasMaxCrafts() { return maxCrafts > 0; }
    /**
     * True if either effect is set, so callers must still null-check sound and particle
     * separately.
     */
    public boolean hasEffects() { return sound != null || particle != null; }

    /**
     * Key, type and result are the only values fixed at creation. Everything else is optional and
     * keeps the builder defaults.
     */
    public static Builder builder(NamespacedKey key, String type, ItemStack result) {
        return new Builder(key, type, result);
    }

    public static final class Builder {
        private final NamespacedKey key;
        private final String type;
        private final ItemStack result;
        private List<String> ingredientSummary;
        private String permission;
        private String permissionDenyMessage;
        private int cooldownSeconds;
        private int maxCrafts;
        private String cooldownMessage;
        private String maxCraftsMessage;
        private Sound sound;
        /**
         * Volume and pitch default to 1.0 and the particle count to 0 when their setters are never
         * called.
         */
        private float soundVolume = 1.0f;
        private float soundPitch = 1.0f;
        private Particle particle;
        private int particleCount = 0;
        private List<String> autoUnlockOn;
        private Map<String, Object> extraData;

        private Builder(NamespacedKey key, String type, ItemStack result) {
            this.key = key;
            this.type = type;
            this.result = result;
        }

        /**
         * The list is stored as passed and only copied in build(), so changes made to it before
         * build() still show up.
         */
        public Builder ingredientSummary(List<String> v) { this.ingredientSummary = v; return this; }
        public Builder permission(String v) { this.permission = v; return this; }
        public Builder permissionDenyMessage(String v) { this.permissionDenyMessage = v; return this; }
        public Builder cooldownSeconds(int v) { this.cooldownSeconds = v; return this; }
        public Builder maxCrafts(int v) { this.maxCrafts = v; return this; }
        public Builder cooldownMessage(String v) { this.cooldownMessage = v; return this; }
        public Builder maxCraftsMessage(String v) { this.maxCraftsMessage = v; return this; }
        public Builder sound(Sound v) { this.sound = v; return this; }
        public Builder soundVolume(float v) { this.soundVolume = v; return this; }
        public Builder soundPitch(float v) { this.soundPitch = v; return this; }
        public Builder particle(Particle v) { this.particle = v; return this; }
        public Builder particleCount(int v) { this.particleCount = v; return this; }
        public Builder autoUnlockOn(List<String> v) { this.autoUnlockOn = v; return this; }
        public Builder extraData(Map<String, Object> v) { this.extraData = v; return this; }

        /**
         * Each call produces a new RecipeData from the builder's current values, so one builder
         * can produce several records.
         */
        public RecipeData build() {
            return new RecipeData(this);
        }
    }
}
