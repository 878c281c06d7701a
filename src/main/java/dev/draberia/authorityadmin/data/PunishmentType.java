package dev.draberia.authorityadmin.data;

import org.bukkit.Material;

/**
 * Stored by name in the database, so renaming a constant orphans existing rows. The icon and colour
 * match the buttons of the player panel.
 */
public enum PunishmentType {

    /**
     * Only the constant names reach the database, so display names, icons and colours can change
     * freely.
     */
    BAN(Material.BARRIER, "<red>", "Ban"),
    TEMPBAN(Material.CLOCK, "<gold>", "Temp Ban"),
    MUTE(Material.PAPER, "<blue>", "Mute"),
    TEMPMUTE(Material.WRITABLE_BOOK, "<aqua>", "Temp Mute"),
    WARN(Material.YELLOW_DYE, "<yellow>", "Warning"),
    KICK(Material.LEATHER_BOOTS, "<gray>", "Kick");

    private final Material guiMaterial;
    /**
     * The tag is left open, so all text after it keeps this colour until another colour or a
     * closing tag.
     */
    private final String color;
    private final String displayName;

    PunishmentType(Material guiMaterial, String color, String displayName) {
        this.guiMaterial = guiMaterial;
        this.color = color;
        this.displayName = displayName;
    }

    public Material getGuiMaterial() { return guiMaterial; }

    /** A MiniMessage opening tag, e.g. {@code <red>}. */
    public String getColor() { return color; }

    public String getDisplayName() { return displayName; }
}
