// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): only what this project calls.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** A stack of items: a material, an amount and (optionally) meta. */
public class ItemStack implements Cloneable {

    /** Version byte at the start of {@link #serializeAsBytes()} output. */
    private static final int FORMAT = 1;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Material type;
    private int amount;
    /** Null while the item has no meta set. */
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) { this.type = type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** @return a copy of the meta (a fresh one when none is set; a SkullMeta for heads), or null for air */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : newMeta(type);
    }

    /** Stores a copy of the meta; null or an empty meta clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null || itemMeta.isEmpty() ? null : itemMeta.clone();
        return true;
    }

    /** Same material and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta : "") + "}";
    }

    private static ItemMeta newMeta(Material type) {
        return switch (type) {
            // Only these three materials get SkullMeta in this stub, whereas in Bukkit every head
            // or skull item, such as the skeleton skull or creeper head, gets one.
            case PLAYER_HEAD, ZOMBIE_HEAD, WITHER_SKELETON_SKULL -> new SkullMeta();
            default -> new ItemMeta();
        };
    }

    // ----------------------------------------------------------- serialization

    /**
     * Writes the item to bytes: format version, material name, amount, then the meta (name and
     * lore as MiniMessage text, glint override, tagged data, skull owner).
     *
     * @throws IllegalArgumentException for air or an amount below 1
     */
    public byte[] serializeAsBytes() {
        // This stub writes its own layout (version byte, material name, amount, then name, lore,
        // glint, integer tags and skull owner) and drops all other meta, whereas Paper writes the
        // whole item as compressed NBT, so bytes from one cannot be read by the other.
        if (type.isAir() || amount < 1) throw new IllegalArgumentException("Cannot serialize an empty item");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeBoolean(meta != null);
            if (meta != null) writeMeta(out, meta);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads an item written by {@link #serializeAsBytes()}.
     *
     * @throws IllegalArgumentException when the bytes are not such an item
     */
    public static ItemStack deserializeBytes(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int format = in.readByte();
            if (format != FORMAT) throw new IllegalArgumentException("Unknown item format " + format);
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            if (in.readBoolean()) item.meta = readMeta(in, item.type);
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed item data", e);
        }
    }

    private static void writeMeta(DataOutputStream out, ItemMeta meta) throws IOException {
        out.writeBoolean(meta.hasDisplayName());
        if (meta.hasDisplayName()) out.writeUTF(MM.serialize(meta.displayName()));
        List<Component> lore = meta.lore();
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) {
            for (Component line : lore) out.writeUTF(MM.serialize(line));
        }
        out.writeByte(!meta.hasEnchantmentGlintOverride() ? 0 : meta.getEnchantmentGlintOverride() ? 2 : 1);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        out.writeInt(container.getKeys().size());
        for (NamespacedKey key : container.getKeys()) {
            out.writeUTF(key.toString());
            out.writeInt(container.get(key, PersistentDataType.INTEGER));
        }
        SkullMeta skull = meta instanceof SkullMeta s ? s : null;
        out.writeBoolean(skull != null && skull.hasOwner());
        if (skull != null && skull.hasOwner()) {
            UUID owner = skull.getOwningPlayer().getUniqueId();
            out.writeLong(owner.getMostSignificantBits());
            out.writeLong(owner.getLeastSignificantBits());
        }
    }

    private static ItemMeta readMeta(DataInputStream in, Material type) throws IOException {
        ItemMeta meta = newMeta(type);
        if (in.readBoolean()) meta.displayName(MM.deserialize(in.readUTF()));
        int loreSize = in.readInt();
        if (loreSize >= 0) {
            List<Component> lore = new ArrayList<>();
            for (int i = 0; i < loreSize; i++) lore.add(MM.deserialize(in.readUTF()));
            meta.lore(lore);
        }
        int glint = in.readByte();
        meta.setEnchantmentGlintOverride(glint == 0 ? null : glint == 2);
        int tags = in.readInt();
        for (int i = 0; i < tags; i++) {
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, in.readInt());
        }
        if (in.readBoolean()) {
            UUID owner = new UUID(in.readLong(), in.readLong());
            if (meta instanceof SkullMeta skull) skull.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        }
        return meta;
    }
}
