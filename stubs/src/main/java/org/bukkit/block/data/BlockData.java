// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData): only what this project calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block; here only its material (made by {@link Material#createBlockData()}). */
public class BlockData implements Cloneable {

    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        return new BlockData(material);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData other && material == other.material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    @Override
    public String toString() {
        return "minecraft:" + material.name().toLowerCase();
    }
}
