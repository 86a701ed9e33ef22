/*
 * Keeps a short-lived registry of pearls launched by pearl skills and, when one of them hits a
 * living entity, replaces that hit's damage with the value of the skill's damage expression.
 * EnderPearlListener registers each pearl through addDamageAble, and onDamage consumes the entry
 * on the first living hit. The list and the map are static, shared by all calls, and kept to the
 * same keys.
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

public class EnderPearlDamageListener implements Listener {
    private static HashMap<UUID, String> enderDamageAble;
    private static List<UUID> contains = new ArrayList<UUID>();

    static {
        enderDamageAble = new HashMap<>();
    }
    /**
     * Pruning runs only when a new pearl is registered; retainAll then trims the map's keys to the
     * surviving list so both collections hold the same UUIDs.
     */
    protected static void addDamageAble(UUID enderUUID, String damage) {
        // Entries of pearls that are gone without a living hit are dropped here.
        contains.removeIf(id -> Bukkit.getEntity(id) == null);
        enderDamageAble.keySet().retainAll(contains);
        contains.add(enderUUID);
        enderDamageAble.put(enderUUID, damage);
    }
    /**
     * LOWEST priority makes this handler run before the other handlers of this event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.isCancelled()) {
            return;
        }
        // A hit on a non-living entity leaves the entry in place for a later hit.
        if (contains.contains(e.getDamager().getUniqueId())) {
            if (e.getEntity() instanceof LivingEntity) {
                contains.remove(e.getDamager().getUniqueId());
                String damage = enderDamageAble.get(e.getDamager().getUniqueId());
                // With target health 15.0, "%thealth%/2" becomes "15.0/2", which evaluates to 7.5
                // and is cut to 7.
                String afterDamage = damage.replace("%thealth%", String.valueOf(
                        ((LivingEntity) e.getEntity()).getHealth()));
                enderDamageAble.remove(e.getDamager().getUniqueId());
                try {
                    int d = 0;
                    Object obj = ItemMath.jse.eval(afterDamage);
                    // A result of any other type leaves d at 0, so the hit deals no damage; a
                    // thrown exception is printed and the original damage stays.
                    if (obj instanceof Integer) {
                        d = (int) obj;
                    } else if (obj instanceof Double){
                        d = (int) (double) obj;
                    }
                    e.setDamage(d);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
