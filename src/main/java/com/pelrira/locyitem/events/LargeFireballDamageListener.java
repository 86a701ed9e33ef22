/*
 * Applies the configured damage of large fireballs launched by LargeFireballListener:
 * addDamageAble records each fireball's UUID with its damage expression, and onDamage replaces the
 * damage of the first living entity that fireball hits. The list and the map are static and shared
 * by all calls, and each recorded UUID is used for at most one hit.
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

public class LargeFireballDamageListener implements Listener {
    // fireballs launched by the skill, mapped to their damage expression
    private static HashMap<UUID, String> lfireDamageAble = new HashMap<>();
    /**
     * Holds the same UUIDs as the map keys; it is used for the hit lookup and for pruning.
     */
    private static List<UUID> contains = new ArrayList<>();
    protected static void addDamageAble(UUID lfireBallUUID, String damage) {
        // Entries of fireballs that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        // Keeps the map keys in step with the pruned list, so expressions of vanished fireballs
        // are dropped too.
        lfireDamageAble.keySet().retainAll(contains);
        contains.add(lfireBallUUID);
        lfireDamageAble.put(lfireBallUUID, damage);
}
    /**
     * LOWEST priority runs this before other handlers, which can still change or cancel the damage
     * afterwards.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled()) {
            return;
        }
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                // The entry is removed before evaluation, so it counts once even when the
                // expression fails; hits on non-living entities leave it in place.
                contains.remove(e.getDamager().getUniqueId());
                String damage = lfireDamageAble.get(e.getDamager().getUniqueId());
                // %thealth% becomes the target's health, for example 20.0, so the damage can scale
                // with it.
                String afterDamage = damage.replace(
                        "%thealth%", String.valueOf(((LivingEntity) e.getEntity()).getHealth()));
                lfireDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(afterDamage);
                    if (obj instanceof Integer) {
                        d = (Integer) obj;
                    } else if (obj instanceof Double) {
                        d = (int) (double) obj;
                    }
                    // A result that is neither Integer nor Double sets 0 damage, while a thrown
                    // exception keeps the event's own damage.
                    e.setDamage(d);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

}
