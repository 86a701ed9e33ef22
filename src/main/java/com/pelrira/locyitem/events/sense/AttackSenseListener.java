/*
 * Adds hit feedback when a player damages an entity, if AttackSense.Enable is set in langConfig.
 * The player's view is jolted by teleporting to the same coordinates with yaw and pitch shifted by
 * random amounts from configured ranges. Three ticks later the original angles are restored at the
 * player's current position, and an item-break sound is played.
 */
package com.pelrira.locyitem.events.sense;

import com.pelrira.locyitem.Main;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class AttackSenseListener implements Listener {
    @EventHandler
    public void onAttack(EntityDamageByEntityEvent e) {
        if (!Main.langConfig.getBoolean("AttackSense.Enable")) {
            return;
        }
        if (e.getDamager() instanceof Player) {
            Player damager = ((Player) e.getDamager());
            float pitch = damager.getLocation().getPitch();
            float yaw = damager.getLocation().getYaw();
            // The new angles start from the current ones; the random offsets are added next.
            float newPitch = damager.getLocation().getPitch();
            float newYaw = damager.getLocation().getYaw();

            // getRandom takes max first. With max 5 and min -5 it returns nextInt(11) - 5, a value
            // from -5 to 5.
            newPitch += getRandom(Main.langConfig.getInt("AttackSense.pitch.max"),
                    Main.langConfig.getInt("AttackSense.pitch.min"));
            newYaw += getRandom(Main.langConfig.getInt("AttackSense.yaw.max"),
                    Main.langConfig.getInt("AttackSense.yaw.min"));

            Location newLocation = new Location(
                    damager.getWorld(),
                    damager.getLocation().getX(), damager.getLocation().getY(),
                    damager.getLocation().getZ(), newYaw, newPitch
            );
            damager.teleport(newLocation);
            new BukkitRunnable() {
                @Override
                public void run() {
                    // A player who left during the 3 ticks is no longer online to restore.
                    if (Bukkit.getPlayer(damager.getUniqueId()) == null) {
                        return;
                    }
                    Location loc = Bukkit.getPlayer(damager.getUniqueId()).getLocation();
                    // The current location is cloned so movement during the 3 ticks is kept and
                    // only the facing is reset.
                    Location before = loc.clone();
                    before.setPitch(pitch);
                    before.setYaw(yaw);
                    damager.teleport(before);
                    try {
                        // Sound.valueOf throws when the name is not in the server's Sound enum,
                        // and the catch retries with the other name. getRandom(3, 3) is nextInt(1)
                        // + 3, so volume and pitch are always 3.
                        damager.playSound(
                                damager.getLocation(), Sound.valueOf("ENTITY_ITEM_BREAK"),
                                getRandom(3, 3), getRandom(3, 3)
                        );
                    } catch (Exception exc) {
                        damager.playSound(
                                damager.getLocation(), Sound.valueOf("ITEM_BREAK"),
                                getRandom(3, 3), getRandom(3, 3)
                        );
                    }
                }
            }.runTaskLater(Main.getInstance(), 3L);
        }
    }

    /**
     * Returns an integer from min to max inclusive, as a float. It needs max >= min, because a
     * bound of zero or less makes nextInt throw. A new Random is made on each call.
     */
    public float getRandom(int max, int min) {
        return (new Random().nextInt(max - min + 1) + min);
    }
}
