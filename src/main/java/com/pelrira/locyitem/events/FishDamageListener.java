/*
 * Replaces the damage of a registered entity's first hit on a living entity with a value computed
 * from an expression stored under that entity's UUID. addDamageAble records the pair. onDamage
 * runs at LOWEST priority, ahead of handlers at higher priorities, skips cancelled events, and
 * removes the entry once it is used.
 */
package com.pelrira.locyitem.events;

import com.pelrira.locyitem.util.ItemMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class FishDamageListener implements Listener {

    private static HashMap<UUID, String> fishDamageAble = new HashMap<>();
    private static List<UUID> contains = new ArrayList<>();

    /**
     * Entries are added without pruning, so each stays until its entity damages a living entity;
     * hits on non-living entities leave it in place.
     */
    protected static void addDamageAble(UUID fishUUID, String damage) {
        contains.add(fishUUID);
        fishDamageAble.put(fishUUID, damage);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                contains.remove(e.getDamager().getUniqueId());
                String damage = fishDamageAble.get(e.getDamager().getUniqueId());
                // %thealth% becomes the target's current health as a double, e.g. "%thealth%/2" on
                // a 20-health target gives "20.0/2" and damage 10.
                damage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                fishDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    // An Integer is used as is and a Double is truncated; any other result sets
                    // damage 0, and an exception prints its trace and leaves the event's own
                    // damage.
                    Object obj = ItemMath.jse.eval(damage);
                    if (obj instanceof Integer) {
                        d = (Integer) obj;
                    }
                    else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                } catch (Exception ez) {
                    ez.printStackTrace();
                }
                return;
            }
        }
    }
}
