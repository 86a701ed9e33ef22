/*
 * Stores damage expressions for small fireballs launched by skills and applies one when such a
 * fireball hits a living entity. addDamageAble records the fireball's UUID in both a list and a
 * map. onDamage consumes that entry on the first living hit: it fills %thealth% with the target's
 * health and sets the evaluated number as the damage. The state is static and shared across all
 * instances.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.util.ItemMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class SmallFireBallDamageListener implements Listener {
    /**
     * Maps a fireball UUID to its damage text, with keys kept in step with contains.
     */
    private static HashMap<UUID, String> sfireDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    protected static void addDamageAble(UUID sfireBallUUID, String damage) {
        // Entries of fireballs that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        sfireDamageAble.keySet().retainAll(contains);
        contains.add(sfireBallUUID);
        sfireDamageAble.put(sfireBallUUID, damage);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        // A cancelled hit or a non-living target leaves the entry for a later hit.
        if (e.isCancelled()) {
            return;
        }
        if (!contains.contains(e.getDamager().getUniqueId())) {
            return;
        }
        if (!(e.getEntity() instanceof LivingEntity)) {
            return;
        }
        contains.remove(e.getDamager().getUniqueId());
        String damage = sfireDamageAble.get(e.getDamager().getUniqueId());
        String afterDamage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
        sfireDamageAble.remove(e.getDamager().getUniqueId());
        try {
            int d = 0;
            // A Double result is truncated and any other result type sets damage 0. An expression
            // that throws leaves the event's damage unchanged.
            Object obj = ItemMath.jse.eval(afterDamage);
            if (obj instanceof Integer) {
                d = (int) obj;
            } else if (obj instanceof Double) {
                d = (int) (double) obj;
            }
            e.setDamage(d);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
