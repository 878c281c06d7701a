// Stand-in for the Bukkit API (org.bukkit.Chunk): only what this project calls.
package org.bukkit;

/** A 16 x 16 column of a world, named by its chunk coordinates. */
public final class Chunk {

    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chunk other && world == other.world && x == other.x && z == other.z;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * world.hashCode() + x) + z;
    }
}
