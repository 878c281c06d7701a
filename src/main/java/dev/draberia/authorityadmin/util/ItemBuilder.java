package dev.draberia.authorityadmin.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Fluent builder for menu icons; names and lore are MiniMessage text. */
public final class ItemBuilder {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final ItemStack item;
    private final ItemMeta meta;

    private ItemBuilder(ItemStack item) {
        this.item = item;
        this.meta = item.getItemMeta();
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(new ItemStack(material, 1));
    }

    /** A player head showing the given player's skin. */
    public static ItemBuilder skull(OfflinePlayer owner) {
        ItemBuilder builder = of(Material.PLAYER_HEAD);
        ((SkullMeta) builder.meta).setOwningPlayer(owner);
        return builder;
    }

    public ItemBuilder name(String text) {
        meta.displayName(text(text));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        List<Component> lore = new ArrayList<>();
        for (String line : lines) lore.add(text(line));
        meta.lore(lore);
        return this;
    }

    public ItemBuilder glow() {
        meta.setEnchantmentGlintOverride(true);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }

    /** Item text is shown in italics by the client unless italics are switched off explicitly. */
    private static Component text(String miniMessage) {
        return MM.deserialize(miniMessage).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
