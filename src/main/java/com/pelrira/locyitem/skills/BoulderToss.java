/*
 * Casts a boulder: particles and a sound at the caster, then a cube of client-only blocks above
 * the caster, which are thrown as falling blocks at the block the caster looked at. Three
 * scheduled tasks run in order at 8 and 15 ticks and share the materials map and fallingBlocks
 * list filled by the earlier ones. The first thrown block to die sets off a blast that damages
 * nearby living entities. The listener stops falling blocks of the listed stone and ore-block
 * materials from turning into real blocks.
 */
package com.pelrira.locyitem.skills;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.util.ParticleEffect;
import com.pelrira.locyitem.util.maths.MathsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class BoulderToss implements Listener {
    public static void use(Player p, int damage) {
        HashMap<Location, Material> materials = new HashMap<Location, Material>();
        List<FallingBlock> fallingBlocks = new ArrayList<FallingBlock>();
        Location center = p.getLocation();
        // The target is fixed at cast time: getTargetBlock with a null set treats only air as
        // see-through and reaches 35 blocks, and every block flies at this spot.
        Location target = p.getTargetBlock((Set<Material>) null, 35).getLocation();

        ParticleEffect.SPELL_WITCH.display(0, 4, 0, 1, 120, center.clone().add(1, 0, 0), 10);
        ParticleEffect.SPELL_WITCH.display(0, 4, 0, 1, 120, center.clone().add(0, 0, 1), 10);
        ParticleEffect.SPELL_WITCH.display(0, 4, 0, 1, 120, center.clone().add(-1, 0, 0), 10);
        ParticleEffect.SPELL_WITCH.display(0, 4, 0, 1, 120, center.clone().add(0, 0, -1), 10);
        p.playSound(center, Sound.BLOCK_PISTON_EXTEND, 1, 0);

        // After 8 ticks the boulder appears only on clients: sendBlockChange shows a block, while
        // the world block stays empty.
        new BukkitRunnable() {
            public void run() {
                p.playSound(target, Sound.ENTITY_ITEM_BREAK, 0.2f, 1.25f);
                List<Block> blocks = MathsBuilder.buildCube(center.clone().add(0, 4, 0), 3);

                assert blocks != null;
                for (Block block : blocks) {
                    if (block.isEmpty()) {
                        Material material = Material.COBBLESTONE;
                        // roll is 0–99: 0–40 gives smooth brick (41%), 41–50 dirt (10%), 51–60
                        // stone (10%), and 61–99 keeps cobblestone (39%).
                        int roll = new Random().nextInt(100);
                        if (roll <= 40) {
                            material = Material.SMOOTH_BRICK;
                        }
                        else if (roll <= 50){
                            material = Material.DIRT;
                        }
                        else if (roll <= 60) {
                            material = Material.STONE;
                        }

                        for (Player player : getPlayers(block.getWorld())) {
                            player.sendBlockChange(block.getLocation(), material, (byte)0);
                        }
                        ParticleEffect.LAVA.display(0.7f, 0.7f, 0.7f, 1, 5, block.getLocation(), 10);
                        // Only empty positions are recorded, so existing world blocks are never
                        // thrown; the map is read by the task at tick 15.
                        materials.put(block.getLocation(), material);
                    }
                }
            }

        }.runTaskLater(Main.getInstance(), 8);

        new BukkitRunnable() {
            public void run() {
                for (Location location : materials.keySet()) {
                    FallingBlock fallingBlock = location.getWorld().spawnFallingBlock(
                            location, materials.get(location), (byte)0);

                    // setDropItem(false) means a block that breaks on landing leaves no item.
                    fallingBlock.setMetadata("delete", new FixedMetadataValue(Main.getInstance(), true));
                    fallingBlock.setDropItem(false);
                    fallingBlocks.add(fallingBlock);
                    // The direction is normalised, so each block starts at speed 1.85 whatever its
                    // distance to the target.
                    Vector vector = target.toVector().subtract(fallingBlock.getLocation().toVector()).normalize();
                    fallingBlock.setVelocity(vector.multiply(1.85));
                    ParticleEffect.SMOKE_LARGE.display(0.7f, 0.7f, 0.7f, 1, 8, fallingBlock.getLocation(), 10);
                    // Forcing the block's real state back replaces the client-only block, since
                    // the falling block now stands in for it.
                    location.getBlock().getState().update(true);
                }
            }
        }.runTaskLater(Main.getInstance(), 15);

        // Polls from tick 15; the first falling block found dead, landed or removed, causes one
        // blast, and cancel stops the task so a cast blasts once.
        new BukkitRunnable() {
            public void run() {
                // With no empty block above the caster nothing was thrown, so nothing will land.
                if (fallingBlocks.isEmpty()) {
                    this.cancel();
                }
                for (FallingBlock fallingBlock : fallingBlocks) {
                    if (fallingBlock.isDead()) {
                        ParticleEffect.EXPLOSION_HUGE.display(0, 0, 0, 1, 1, fallingBlock.getLocation(), 30);
                        p.playSound(fallingBlock.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 3, 0.5f);
                        for (LivingEntity livingEntity : fallingBlock.getWorld().getLivingEntities()) {
                            if (livingEntity != p) {
                                if (livingEntity.getType() != EntityType.ARMOR_STAND) {
                                    // The blast reaches 5 blocks from the dead falling block and
                                    // skips the caster and armor stands.
                                    if (livingEntity.getLocation().distance(fallingBlock.getLocation()) <= 5) {
                                        livingEntity.damage(damage);
                                    }
                                }
                            }
                        }
                        this.cancel();
                    }
                }
            }
        }.runTaskTimer(Main.getInstance(), 15, 0);
    }

    /**
     * Collects the players of one world by scanning all its entities, so the fake blocks are sent
     * to everyone there.
     */
    private static List<Player> getPlayers(World world) {
        List<Player> players = new ArrayList<Player>();
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Player) {
                players.add((Player)entity);
            }
        }
        return players;
    }

    @EventHandler
    public void onPlace(EntityChangeBlockEvent e) {
        if (e.getEntityType() != EntityType.FALLING_BLOCK) {
            return;
        }
        // Any falling block, not only those thrown here, is kept from becoming one of these seven
        // materials; the event carries no check of the "delete" metadata.
        if (e.getTo().equals(Material.COBBLESTONE) ||
                e.getTo().equals(Material.DIRT) ||
                e.getTo().equals(Material.STONE) ||
                e.getTo().equals(Material.SMOOTH_BRICK) ||
                e.getTo().equals(Material.IRON_BLOCK) ||
                e.getTo().equals(Material.GOLD_BLOCK) ||
                e.getTo().equals(Material.DIAMOND_BLOCK)) {
            e.setCancelled(true);
        }
    }
}
