/*
 * Throws a weapon: an invisible, gravity-free armor stand holding the given material flies along
 * the caster's look direction. The held item's type picks the arm pose, and an axe also gets a
 * spin task that rotates the arm each tick. The main task moves the stand every 3 ticks and hurts
 * the first living entity within 2 blocks with normal or critical damage, then removes the stand.
 */
package com.pelrira.locyitem.skills;

import com.pelrira.locyitem.Main;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public final class Knife {
    public static void use(Player p, int commonDamage, int critDamage, long critChance, int itemId) {
        ArmorStand as = p.getWorld().spawn(p.getLocation(), ArmorStand.class);
        as.setVisible(false);
        as.setGravity(false);
        as.setArms(true);

        String type = p.getItemInHand().getType().toString();
        // The test uses the material name's ending, so any name ending in AXE, including the
        // pickaxes, gets the axe pose; other items keep the default pose.
        if (type.endsWith("AXE")) {
            // The pitch goes into the pose so the blade tilts with where the caster looks.
            as.setRightArmPose(new EulerAngle(Math.toRadians(270), Math.toRadians(-p.getLocation().getPitch()), Math.toRadians(0)));
        } else if (type.endsWith("SWORD")) {
            as.setRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(p.getLocation().getPitch() * -1), Math.toRadians(90)));
        }

        as.setBasePlate(false);
        as.setMarker(true);
        as.setItemInHand(new ItemStack(Material.getMaterial(itemId)));
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);

        // The direction is taken once at the throw, so turning afterwards does not steer the
        // stand; after four runs it has moved 0.5 + 1 + 1.5 + 2 = 5 blocks.
        Vector v = p.getLocation().getDirection();
        if (type.endsWith("AXE")) {
            new BukkitRunnable() {
                public void run() {
                    // The arm turns 0.5 radians per tick and the spin stops once the stand is
                    // gone, after a hit or the timeout.
                    if (!as.isDead()) {
                        if (type.endsWith("AXE")) {
                            as.setRightArmPose(as.getRightArmPose().setX(as.getRightArmPose().getX() + 0.5));
                        }
                    } else {
                        this.cancel();
                    }
                }
            }.runTaskTimer(Main.getInstance(), 1, 1);
        }

        // Runs every 3 ticks, at most 100 times; a stand that hit nothing is then removed.
        new BukkitRunnable() {
            // i lives in the task object, so it counts runs across calls to run.
            Integer i = 0;

            public void run() {
                i++;
                if (i > 100) {
                    as.remove();
                    this.cancel();
                } else {
                    for (LivingEntity le : as.getWorld().getLivingEntities()) {
                        if (le.getLocation().distance(as.getLocation()) <= 2) {
                            // The caster, the stand itself and other armor stands are never hit.
                            if (le != p) {
                                if (le != as) {
                                    if (le.getType() != EntityType.ARMOR_STAND) {
                                        // r is 0–99 and r < critChance crits, so critChance 20
                                        // gives 20% crits.
                                        Integer r = new Random().nextInt(100);
                                        if (r < critChance) {
                                            le.damage(critDamage);
                                            le.getWorld().strikeLightningEffect(le.getLocation());
                                        } else {
                                            le.damage(commonDamage);
                                        }
                                        as.remove();
                                        this.cancel();
                                    }
                                }
                            }
                        }
                    }
                    // Each step is half a block longer than the last: 0.5, 1, 1.5 blocks and so on.
                    as.teleport(as.getLocation().add(v.clone().multiply(i / 2.0)));
                }

            }
        }.runTaskTimer(Main.getInstance(), 0, 3);
    }
}
