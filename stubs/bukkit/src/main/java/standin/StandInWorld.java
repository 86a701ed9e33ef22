// Stand-in for a Bukkit server: the one world, with its blocks and entities, recording effects and sounds.
package standin;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Blocks: STONE at y=63 for x,z in [-64,64], AIR elsewhere, unless set. Entity lists hold the live
 * instances (players included); removed or dead entities other than players leave them.
 * Test hooks: spawnMob, setBlock, getEffects ("NAME@x,y,z", also "LIGHTNING@x,y,z"), getSounds (names),
 * getDroppedItems, getLaunched (every projectile launched by any entity).
 */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final List<Entity> entities = new ArrayList<Entity>();
    private final Map<String, Material> blocks = new HashMap<String, Material>();
    private final List<String> effects = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
    private final List<Item> droppedItems = new ArrayList<Item>();
    private final List<Projectile> launched = new ArrayList<Projectile>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    StandInServer getServer() {
        return server;
    }

    static String at(Location loc) {
        return String.format(Locale.ROOT, "@%.2f,%.2f,%.2f", loc.getX(), loc.getY(), loc.getZ());
    }

    synchronized void addEntity(Entity entity) {
        entities.add(entity);
    }

    void addLaunched(Projectile projectile) {
        addEntity(projectile);
        synchronized (this) {
            launched.add(projectile);
        }
    }

    public String getName() {
        return name;
    }

    public synchronized List<Entity> getEntities() {
        List<Entity> list = new ArrayList<Entity>();
        for (Entity e : entities) {
            if (!e.isDead() || e instanceof Player) {
                list.add(e);
            }
        }
        return list;
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> list = new ArrayList<LivingEntity>();
        for (Entity e : getEntities()) {
            if (e instanceof LivingEntity) {
                list.add((LivingEntity) e);
            }
        }
        return list;
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<Player>();
        for (Entity e : getEntities()) {
            if (e instanceof Player) {
                list.add((Player) e);
            }
        }
        return list;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    synchronized Material getType(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        if (set != null) {
            return set;
        }
        return y == 63 && Math.abs(x) <= 64 && Math.abs(z) <= 64 ? Material.STONE : Material.AIR;
    }

    /** Test hook: sets the block's type. */
    public synchronized void setBlock(int x, int y, int z, Material material) {
        blocks.put(x + "," + y + "," + z, material);
    }

    /**
     * The data argument is dropped and nothing is shown to players in this stub, unlike Bukkit,
     * which plays the effect with its data at the location.
     */
    public void playEffect(Location loc, Effect effect, int data) {
        effects.add(effect.name() + at(loc));
    }

    /**
     * Only the sound's name is recorded here, and location, volume and pitch are ignored, unlike
     * Bukkit, which plays the sound to players near the location.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        sounds.add(sound.name());
    }

    /** Drops a copy of the stack as an Item entity. */
    public Item dropItem(Location loc, ItemStack item) {
        StandInItem dropped = new StandInItem(this, loc, item.clone(), null);
        addEntity(dropped);
        synchronized (this) {
            droppedItems.add(dropped);
        }
        return dropped;
    }

    /**
     * Any class but ArmorStand throws IllegalArgumentException in this stub, unlike Bukkit, whose
     * spawn creates an entity of any spawnable class.
     */
    public <T extends Entity> T spawn(Location loc, Class<T> clazz) {
        if (clazz != ArmorStand.class) {
            throw new IllegalArgumentException("the stand-in spawns only ArmorStand, not " + clazz.getName());
        }
        StandInArmorStand stand = new StandInArmorStand(this, loc);
        addEntity(stand);
        return clazz.cast(stand);
    }

    /**
     * The data byte is ignored in this stub, unlike Bukkit, which gives it to the spawned falling
     * block.
     */
    public FallingBlock spawnFallingBlock(Location loc, Material material, byte data) {
        StandInFallingBlock block = new StandInFallingBlock(this, loc, material);
        addEntity(block);
        return block;
    }

    /** A visual strike only: recorded as "LIGHTNING@x,y,z", not added to the entities. */
    public LightningStrike strikeLightningEffect(Location loc) {
        effects.add("LIGHTNING" + at(loc));
        return StandInProjectile.create(LightningStrike.class, this, loc, null);
    }

    /** Test hook: a living entity of the type (health 20 of 20) at loc. */
    public StandInLivingEntity spawnMob(EntityType type, Location loc) {
        StandInLivingEntity mob = new StandInLivingEntity(this, loc, type);
        addEntity(mob);
        return mob;
    }

    public List<String> getEffects() {
        return effects;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public synchronized List<Item> getDroppedItems() {
        return new ArrayList<Item>(droppedItems);
    }

    public synchronized List<Projectile> getLaunched() {
        return new ArrayList<Projectile>(launched);
    }
}
