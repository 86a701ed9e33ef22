// Stand-in for a Bukkit server: the base entity (id, location, velocity, metadata, messages).
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInEntity implements Entity {
    protected final StandInWorld world;
    private final UUID id;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;
    private boolean gravity = true;
    private String customName;
    private final Map<String, MetadataValue> metadata = new HashMap<String, MetadataValue>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    StandInEntity(StandInWorld world, Location location, EntityType type, UUID id) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
        this.id = id == null ? UUID.randomUUID() : id;
    }

    public UUID getUniqueId() {
        return id;
    }

    /** A copy; change the location with teleport. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return world;
    }

    public Vector getVelocity() {
        return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    public void setVelocity(Vector v) {
        velocity = new Vector(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Moves and returns true even when dead; Bukkit returns false for a dead entity.
     */
    public boolean teleport(Location loc) {
        location = loc.clone();
        return true;
    }

    public boolean isDead() {
        return dead;
    }

    void setDead() {
        dead = true;
    }

    public void remove() {
        dead = true;
    }

    public EntityType getType() {
        return type;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    /**
     * One value per key here, a later set replacing any earlier one; Bukkit keeps one value per
     * owning plug-in and returns them all.
     */
    public void setMetadata(String key, MetadataValue value) {
        synchronized (metadata) {
            metadata.put(key, value);
        }
    }

    public boolean hasMetadata(String key) {
        synchronized (metadata) {
            return metadata.containsKey(key);
        }
    }

    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> values = new ArrayList<MetadataValue>();
        synchronized (metadata) {
            if (metadata.containsKey(key)) {
                values.add(metadata.get(key));
            }
        }
        return values;
    }

    /** Recorded (getMessages) and printed as "[to name] text". */
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + getName() + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isOp() {
        return false;
    }

    /** The custom name, else the type's name. */
    public String getName() {
        // Bukkit's fallback is the type's display name, not the constant's name.
        return customName != null ? customName : String.valueOf(type);
    }
}
