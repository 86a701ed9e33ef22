// Stand-in for a Bukkit server: a living entity (health, hits, death, potion effects, projectiles, view).
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Health and max health start at 20. damage(amount): within 10 ticks of the last counted hit only
 * the part above that hit's amount counts (a server's short invulnerability); at health 0 the entity
 * is dead and EntityDeathEvent is fired.
 */
public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private double health = 20;
    private double maxHealth = 20;
    private double lastDamage;
    private long lastHurtTick = Long.MIN_VALUE / 2;
    private Player killer;
    private final List<PotionEffect> potionEffects = Collections.synchronizedList(new ArrayList<PotionEffect>());

    StandInLivingEntity(StandInWorld world, Location location, EntityType type) {
        super(world, location, type, null);
    }

    public void damage(double amount) {
        if (isDead()) {
            return;
        }
        long now = world.getServer().getTick();
        double counted = amount;
        if (now - lastHurtTick < 10) {
            if (amount <= lastDamage) {
                return;
            }
            counted = amount - lastDamage;
        } else {
            lastHurtTick = now;
        }
        lastDamage = amount;
        health = Math.max(0, health - counted);
        if (health == 0) {
            die();
        }
    }

    /** Health 0, dead, and EntityDeathEvent fired. */
    void die() {
        if (isDead()) {
            return;
        }
        health = 0;
        setDead();
        world.getServer().callEvent(new EntityDeathEvent(this));
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        if (maxHealth <= 0) {
            throw new IllegalArgumentException("Max health must be greater than 0");
        }
        this.maxHealth = maxHealth;
        if (health > maxHealth) {
            health = maxHealth;
        }
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.add(effect);
        return true;
    }

    /** Every effect added, in order. */
    public List<PotionEffect> getPotionEffects() {
        return potionEffects;
    }

    double getEyeHeight() {
        return getType() == EntityType.PLAYER ? 1.62 : 1.0;
    }

    Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /** A new projectile implementing the requested type, at the eye, with its own UUID, added to the world. */
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        T launched = StandInProjectile.create(projectile, world, getEyeLocation(), this);
        launched.setVelocity(velocity);
        world.addLaunched(launched);
        return launched;
    }

    /**
     * The blocks along the view from the eye, up to maxDistance blocks, ending at the first block
     * that is not transparent (null: only AIR is transparent).
     */
    public List<Block> getLineOfSight(Set<Material> transparent, int maxDistance) {
        List<Block> blocks = new ArrayList<Block>();
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Block last = null;
        for (int i = 0; i <= maxDistance * 20; i++) {
            Block block = world.getBlockAt(eye.getBlockX(), eye.getBlockY(), eye.getBlockZ());
            if (last == null || !last.getLocation().equals(block.getLocation())) {
                blocks.add(block);
                last = block;
                Material type = block.getType();
                if (transparent == null ? type != Material.AIR : !transparent.contains(type)) {
                    break;
                }
            }
            eye.add(step);
        }
        return blocks;
    }

    /** The first non-transparent block along the view, or the block at maxDistance. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        List<Block> blocks = getLineOfSight(transparent, maxDistance);
        return blocks.get(blocks.size() - 1);
    }
}
