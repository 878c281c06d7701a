// Stand-in for the Bukkit API (org.bukkit.World): only what this project calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Slime;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.inventory.ItemStack;

/**
 * A world from y -64 up to (not including) 320: STONE below y 60 and AIR from 60 up, except for
 * blocks that have been set. It holds its entities, its time of day and its weather.
 */
public class World {

    /** First y of the generated air; everything below it is stone. */
    private static final int SURFACE_Y = 60;

    private record BlockPos(int x, int y, int z) {}

    private final String name;
    private final Map<BlockPos, Material> changedBlocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private volatile long fullTime;
    private volatile boolean storm;
    private volatile boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return -64;
    }

    /** Exclusive: the highest block is at y 319. */
    public int getMaxHeight() {
        return 320;
    }

    /** Where players appear: on top of the stone at 0, 0. */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, SURFACE_Y, 0.5);
    }

    // ------------------------------------------------------------------ blocks

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The block type at a position; outside the height range it is VOID_AIR. Used by {@link Block}. */
    public Material getTypeAt(int x, int y, int z) {
        if (y < getMinHeight() || y >= getMaxHeight()) return Material.VOID_AIR;
        Material changed = changedBlocks.get(new BlockPos(x, y, z));
        if (changed != null) return changed;
        return y < SURFACE_Y ? Material.STONE : Material.AIR;
    }

    /** Sets the block type at a position; positions outside the height range are ignored. Used by {@link Block}. */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (y < getMinHeight() || y >= getMaxHeight()) return;
        changedBlocks.put(new BlockPos(x, y, z), type);
    }

    /** Every chunk exists at once here. */
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    /** The chunks holding a changed block or an entity (players included). */
    public Chunk[] getLoadedChunks() {
        Set<Chunk> chunks = new LinkedHashSet<>();
        for (BlockPos pos : changedBlocks.keySet()) {
            chunks.add(new Chunk(this, pos.x() >> 4, pos.z() >> 4));
        }
        for (Entity entity : entities) {
            Location loc = entity.getLocation();
            chunks.add(new Chunk(this, loc.getBlockX() >> 4, loc.getBlockZ() >> 4));
        }
        return chunks.toArray(new Chunk[0]);
    }

    // ---------------------------------------------------------------- entities

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public int getEntityCount() {
        return entities.size();
    }

    /**
     * Adds an entity to this world. Zombies, skeletons, creepers and spiders are monsters; cows,
     * pigs, sheep and chickens are animals. ITEM drops one STONE.
     *
     * @throws IllegalArgumentException for a type that cannot be spawned this way (players)
     */
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        Entity entity = switch (type) {
            case ZOMBIE, SKELETON, CREEPER, SPIDER -> new Monster(type, at);
            case COW, PIG, SHEEP, CHICKEN -> new Animals(type, at);
            case PHANTOM -> new Phantom(at);
            case SLIME -> new Slime(at);
            case GHAST -> new Ghast(at);
            case ITEM -> new Item(at, new ItemStack(Material.STONE));
            case ARROW -> new Arrow(at);
            case SPECTRAL_ARROW -> new SpectralArrow(at);
            default -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        };
        addEntity(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        Item drop = new Item(at, item.clone());
        addEntity(drop);
        return drop;
    }

    /** Without physics there is no scatter: the item lands where it is dropped. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    /** Puts an entity (e.g. a player who joins) into this world's entity list. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    /** Takes an entity out of this world's entity list. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // ------------------------------------------------------------ time, weather

    /** Time of day, 0 to 23999. */
    public long getTime() {
        return fullTime % 24000;
    }

    /** Moves the clock forward to the given time of day, as the real server does. */
    public void setTime(long time) {
        long margin = (time - getFullTime()) % 24000;
        if (margin < 0) margin += 24000;
        setFullTime(getFullTime() + margin);
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        this.fullTime = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean hasStorm) {
        this.storm = hasStorm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }
}
