/*
 * Replaces the damage of tracked entities, by UUID, with a value computed from a stored expression
 * when they hit a living entity. addDamageAble records a UUID and its expression in two static
 * collections. onDamage consumes the entry on the first living hit, filling in %thealth% with the
 * target's health.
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

public class EggDamageListener implements Listener {

    private static HashMap<UUID, String> eggDamageAble = new HashMap<UUID, String>();
    private static List<UUID> contains = new ArrayList<UUID>();

    protected static void addDamageAble(UUID eggUUID, String damage) {
        // Entries of eggs that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        // This keeps the map keys in step with the pruned list, so both hold only UUIDs that
        // Bukkit.getEntity still finds.
        eggDamageAble.keySet().retainAll(contains);
        contains.add(eggUUID);
        eggDamageAble.put(eggUUID, damage);
    }

    /**
     * LOWEST priority runs this handler before other listeners, which then see the replaced
     * damage.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                // Each entry applies only once, while a hit on a non-living entity leaves it in
                // place.
                contains.remove(e.getDamager().getUniqueId());
                String damage = eggDamageAble.get(e.getDamager().getUniqueId());
                // With 20.0 target health, %thealth%/2 becomes 20.0/2 and evaluates to 10. A
                // result that is neither an Integer nor a Double sets the damage to 0.
                damage = damage.replace("%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                eggDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(damage);
                    if (obj instanceof Integer) {
                        d = (int) obj;
                    }else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                }catch(Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
