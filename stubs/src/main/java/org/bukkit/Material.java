// Stand-in for the Bukkit API (org.bukkit.Material): only what this project calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

/**
 * Block and item types. Each one is a full solid block, a see-through block (glass, panes,
 * torches, heads, chests, ...), an item only, or a block that is no item (air, liquids, wall torch).
 */
public enum Material {
    AIR(Kind.NOT_ITEM),
    ANCIENT_DEBRIS(Kind.SOLID),
    ANDESITE(Kind.SOLID),
    APPLE(Kind.ITEM),
    ARROW(Kind.ITEM),
    BARRIER(Kind.CLEAR),
    BASALT(Kind.SOLID),
    BELL(Kind.CLEAR),
    BLACKSTONE(Kind.SOLID),
    BLACK_DYE(Kind.ITEM),
    BLAZE_POWDER(Kind.ITEM),
    BLAZE_ROD(Kind.ITEM),
    BLUE_ICE(Kind.SOLID),
    BLUE_STAINED_GLASS_PANE(Kind.CLEAR),
    BOOK(Kind.ITEM),
    BREAD(Kind.ITEM),
    BROWN_MUSHROOM(Kind.CLEAR),
    BUCKET(Kind.ITEM),
    CALCITE(Kind.SOLID),
    CAVE_AIR(Kind.NOT_ITEM),
    CHEST(Kind.CLEAR),
    CLAY(Kind.SOLID),
    CLOCK(Kind.ITEM),
    COAL(Kind.ITEM),
    COAL_ORE(Kind.SOLID),
    COARSE_DIRT(Kind.SOLID),
    COBBLESTONE(Kind.SOLID),
    COMMAND_BLOCK(Kind.SOLID),
    COMPARATOR(Kind.CLEAR),
    COMPASS(Kind.ITEM),
    COOKED_BEEF(Kind.ITEM),
    COPPER_ORE(Kind.SOLID),
    CYAN_DYE(Kind.ITEM),
    CYAN_STAINED_GLASS_PANE(Kind.CLEAR),
    DEEPSLATE(Kind.SOLID),
    DEEPSLATE_COAL_ORE(Kind.SOLID),
    DEEPSLATE_COPPER_ORE(Kind.SOLID),
    DEEPSLATE_DIAMOND_ORE(Kind.SOLID),
    DEEPSLATE_EMERALD_ORE(Kind.SOLID),
    DEEPSLATE_GOLD_ORE(Kind.SOLID),
    DEEPSLATE_IRON_ORE(Kind.SOLID),
    DEEPSLATE_LAPIS_ORE(Kind.SOLID),
    DEEPSLATE_REDSTONE_ORE(Kind.SOLID),
    DIAMOND(Kind.ITEM),
    DIAMOND_ORE(Kind.SOLID),
    DIAMOND_PICKAXE(Kind.ITEM),
    DIAMOND_SWORD(Kind.ITEM),
    DIORITE(Kind.SOLID),
    DIRT(Kind.SOLID),
    DRIPSTONE_BLOCK(Kind.SOLID),
    EMERALD(Kind.ITEM),
    EMERALD_ORE(Kind.SOLID),
    ENDER_CHEST(Kind.CLEAR),
    ENDER_EYE(Kind.ITEM),
    ENDER_PEARL(Kind.ITEM),
    END_STONE(Kind.SOLID),
    EXPERIENCE_BOTTLE(Kind.ITEM),
    FEATHER(Kind.ITEM),
    FERMENTED_SPIDER_EYE(Kind.ITEM),
    GHAST_TEAR(Kind.ITEM),
    GLASS(Kind.CLEAR),
    GLISTERING_MELON_SLICE(Kind.ITEM),
    GLOWSTONE(Kind.SOLID),
    GLOWSTONE_DUST(Kind.ITEM),
    GOLDEN_APPLE(Kind.ITEM),
    GOLDEN_CARROT(Kind.ITEM),
    GOLDEN_CHESTPLATE(Kind.ITEM),
    GOLDEN_PICKAXE(Kind.ITEM),
    GOLD_INGOT(Kind.ITEM),
    GOLD_ORE(Kind.SOLID),
    GRANITE(Kind.SOLID),
    GRASS_BLOCK(Kind.SOLID),
    GRAVEL(Kind.SOLID),
    GRAY_CONCRETE(Kind.SOLID),
    GRAY_DYE(Kind.ITEM),
    GRAY_STAINED_GLASS_PANE(Kind.CLEAR),
    GREEN_CONCRETE(Kind.SOLID),
    HEART_OF_THE_SEA(Kind.ITEM),
    HOPPER(Kind.CLEAR),
    ICE(Kind.CLEAR),
    INK_SAC(Kind.ITEM),
    IRON_CHESTPLATE(Kind.ITEM),
    IRON_INGOT(Kind.ITEM),
    IRON_ORE(Kind.SOLID),
    IRON_PICKAXE(Kind.ITEM),
    IRON_SWORD(Kind.ITEM),
    KNOWLEDGE_BOOK(Kind.ITEM),
    LAPIS_ORE(Kind.SOLID),
    LAVA(Kind.NOT_ITEM),
    LEATHER_BOOTS(Kind.ITEM),
    LIME_CONCRETE(Kind.SOLID),
    LIME_DYE(Kind.ITEM),
    MAGMA_BLOCK(Kind.SOLID),
    MAGMA_CREAM(Kind.ITEM),
    MILK_BUCKET(Kind.ITEM),
    MUD(Kind.SOLID),
    NAME_TAG(Kind.ITEM),
    NETHERRACK(Kind.SOLID),
    NETHER_BRICK(Kind.ITEM),
    NETHER_GOLD_ORE(Kind.SOLID),
    NETHER_QUARTZ_ORE(Kind.SOLID),
    NETHER_STAR(Kind.ITEM),
    OAK_LOG(Kind.SOLID),
    ORANGE_DYE(Kind.ITEM),
    PACKED_ICE(Kind.SOLID),
    PACKED_MUD(Kind.SOLID),
    PAPER(Kind.ITEM),
    PHANTOM_MEMBRANE(Kind.ITEM),
    PLAYER_HEAD(Kind.CLEAR),
    POISONOUS_POTATO(Kind.ITEM),
    PRISMARINE_SHARD(Kind.ITEM),
    PUFFERFISH(Kind.ITEM),
    PURPLE_CONCRETE(Kind.SOLID),
    PURPLE_STAINED_GLASS_PANE(Kind.CLEAR),
    RABBIT_FOOT(Kind.ITEM),
    REDSTONE(Kind.ITEM),
    REDSTONE_ORE(Kind.SOLID),
    RED_CONCRETE(Kind.SOLID),
    RED_DYE(Kind.ITEM),
    RED_STAINED_GLASS_PANE(Kind.CLEAR),
    REPEATER(Kind.CLEAR),
    ROOTED_DIRT(Kind.SOLID),
    ROTTEN_FLESH(Kind.ITEM),
    SAND(Kind.SOLID),
    SANDSTONE(Kind.SOLID),
    SCULK(Kind.SOLID),
    SHIELD(Kind.ITEM),
    SOUL_SAND(Kind.SOLID),
    SOUL_SOIL(Kind.SOLID),
    SPIDER_EYE(Kind.ITEM),
    STONE(Kind.SOLID),
    SUGAR(Kind.ITEM),
    SUNFLOWER(Kind.CLEAR),
    TNT(Kind.SOLID),
    TORCH(Kind.CLEAR),
    TRIDENT(Kind.ITEM),
    TUFF(Kind.SOLID),
    VOID_AIR(Kind.NOT_ITEM),
    WALL_TORCH(Kind.NOT_ITEM),
    WATER(Kind.NOT_ITEM),
    WATER_BUCKET(Kind.ITEM),
    WITHER_SKELETON_SKULL(Kind.CLEAR),
    WRITABLE_BOOK(Kind.ITEM),
    YELLOW_CONCRETE(Kind.SOLID),
    YELLOW_DYE(Kind.ITEM),
    ZOMBIE_HEAD(Kind.CLEAR);

    private enum Kind {
        /** A full block that hides what is behind it. */
        SOLID,
        /** A block item that does not fill its space or lets light through. */
        CLEAR,
        /** An item that cannot be placed as a block. */
        ITEM,
        /** A block state that has no item form. */
        NOT_ITEM
    }

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) BY_NAME.put(material.name(), material);
    }

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public boolean isItem() {
        return kind != Kind.NOT_ITEM;
    }

    /** This stand-in holds no legacy materials. */
    public boolean isLegacy() {
        return false;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** True for full solid blocks that block the view; air, glass, liquids and torches do not. */
    public boolean isOccluding() {
        return kind == Kind.SOLID;
    }

    /** 1 for tools, armour, shields, filled buckets and writable books, 16 for ender pearls and buckets, else 64. */
    public int getMaxStackSize() {
        String name = name();
        if (name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || name.endsWith("_CHESTPLATE")
                || name.endsWith("_BOOTS") || name.endsWith("_BUCKET")
                || this == SHIELD || this == TRIDENT || this == WRITABLE_BOOK) {
            return 1;
        }
        return this == ENDER_PEARL || this == BUCKET ? 16 : 64;
    }

    /** @throws IllegalArgumentException when this material is not a block */
    public BlockData createBlockData() {
        if (!isBlock()) throw new IllegalArgumentException(name() + " is not a block");
        return new BlockData(this);
    }

    /**
     * Finds a material by name, ignoring case, a {@code minecraft:} prefix, and with spaces read
     * as underscores; null when none matches.
     */
    public static Material matchMaterial(String name) {
        // Bukkit throws IllegalArgumentException for a null name; this stub returns null.
        if (name == null) return null;
        String filtered = name;
        // Any case of the prefix is removed here; Bukkit removes only a lower-case minecraft:
        // prefix, so MINECRAFT:stone finds nothing there.
        if (filtered.toLowerCase(Locale.ROOT).startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
