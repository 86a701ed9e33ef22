/*
 * Draws a particle tornado that walks away from the caster along their horizontal look direction,
 * lifting and damaging living entities it touches. The use method stores damage, height and the
 * caster in fields, which displayTornado reads for every drawing. The task draws every speed ticks
 * until its counter reaches distance, and one tornado is also drawn at the caster at once.
 */
package com.pelrira.locyitem.skills;

import com.pelrira.locyitem.Main;
import com.pelrira.locyitem.util.ParticleEffect;
import com.pelrira.locyitem.util.maths.MathsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class Tornado {
    /**
     * These fields are shared by every task started from this instance, so calling use again
     * changes damage and lift for tornadoes still moving.
     */
    private int damage, height;

    private Player pl = null;

    public void use(Player p, int distance, int damage, int speed, int height) {
        this.damage = damage;
        this.height = height;
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
        pl = p;

        new BukkitRunnable() {
            Vector v = p.getLocation().getDirection();
            Location loc = p.getLocation();
            Integer time = 0;

            public void run() {
                time++;
                // With distance 5, runs 1 to 4 draw at 0.4, 0.8, 1.2 and 1.6 times the horizontal
                // look vector, and run 5 stops the task.
                if (Objects.equals(time, distance)) {
                    this.cancel();
                }
                else {
                    loc.add(v.getX() * time / 2.5, 0, v.getZ() * time / 2.5);
                    displayTornado(loc);
                    // loc is shared across runs, so the offset is undone to keep each run's step
                    // measured from the start.
                    loc.subtract(v.getX() * time / 2.5, 0, v.getZ() * time / 2.5);
                }
            }
        }.runTaskTimer(Main.getInstance(), 0, speed);

        displayTornado(p.getLocation());
    }

    private void displayTornado(Location location) {
        HashMap<Location, Float> circles = new HashMap<Location, Float>();
        float y = 0;
        float radius = 0.3f;

        // Six rings rise 0.8 blocks apart, from y 0 to 4.0, and widen from radius 0.3 to 1.55.
        for (int i = 0; i < 6; i++) {
            circles.put(location.clone().add(0, y, 0), radius);
            y += 0.8f;
            radius += 0.25f;
        }

        ParticleEffect.CLOUD.display(0.2f, 0.1f, 0.2f, 0.2f, 3, location, 10);
        for (Location center : circles.keySet()) {
            List<Location> points = MathsBuilder.buildCircle(center, circles.get(center), 12);

            assert points != null;
            for (Location point : points) {
                ParticleEffect.SNOW_SHOVEL.display(0, 0, 0, 0.01f, 1, point, 10);
                for (LivingEntity le : location.getWorld().getLivingEntities()) {
                    assert pl != null;
                    if (le != pl) {
                        if (le.getType() != EntityType.ARMOR_STAND) {
                            // The check runs for each ring point, so an entity within 1.3 blocks
                            // of several points is damaged and lifted once per point.
                            if (point.distance(le.getLocation()) <= 1.3) {
                                if (damage > 0) {
                                    le.damage(damage);
                                }
                                le.setVelocity(le.getVelocity().setY(height));
                            }
                        }
                    }
                }
            }
        }
    }
}
